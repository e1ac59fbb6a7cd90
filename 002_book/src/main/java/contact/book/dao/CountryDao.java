/*
 * Local lookup contract that resolves a country from its name.
 */
package contact.book.dao;

import contact.book.entity.Country;

public interface CountryDao {
    public Country findByName(String name);
}
