/*
 * Remote contract for country lookup by name, with the JNDI name that clients use.
 */
package contact.book.interfaces;

import contact.book.entity.Country;

public interface CountryServiceRemote {
    public static final String JNDI = "ContactBook/CountryServiceImpl/remote";

    public Country findByName(String name);
}
