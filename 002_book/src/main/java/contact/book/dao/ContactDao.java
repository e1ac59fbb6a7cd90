/*
 * Local persistence contract for storing a newly created contact.
 */
package contact.book.dao;

import contact.book.entity.Contact;

public interface ContactDao {

    public Contact addContact(Contact c);
}
