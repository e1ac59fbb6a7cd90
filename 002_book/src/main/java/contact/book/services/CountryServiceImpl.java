/*
 * Remote bean that passes country lookups by name to the local DAO, which treats the name as the
 * primary key and returns null when the country is absent.
 */
package contact.book.services;

import contact.book.dao.CountryDao;
import contact.book.entity.Country;
import contact.book.interfaces.CountryServiceRemote;

import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(CountryServiceRemote.class)
public class CountryServiceImpl implements CountryServiceRemote {

    @EJB
    private CountryDao countryDao;


    @Override
    public Country findByName(String name) {
        return countryDao.findByName(name);
    }
}
