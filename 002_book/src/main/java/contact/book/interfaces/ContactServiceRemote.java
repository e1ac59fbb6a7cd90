/*
 * Remote contract for adding a contact, with the JNDI name that clients look it up under.
 */
package contact.book.interfaces;

import contact.book.entity.Contact;

public interface ContactServiceRemote {

    public static final String JNDI = "ContactBook/ContactServiceImpl/remote";

    public Contact addContact(Contact c);
}
