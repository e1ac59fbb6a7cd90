/*
 * Stateless local bean that looks up a country using its name as the primary key;
 * EntityManager.find returns null when nothing matches.
 */
package contact.book.dao.sql;

import contact.book.dao.CountryDao;
import contact.book.entity.Country;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Stateless
@Local(CountryDao.class)
public class CountrySqlDao extends AbstractSqlDao implements CountryDao {

    @Override
    public Country findByName(String name) {
        return em.find(Country.class, name);
    }
}
