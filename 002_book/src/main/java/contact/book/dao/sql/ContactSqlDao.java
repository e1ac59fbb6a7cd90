/*
 * Stateless local bean that stores a new contact through the inherited EntityManager and returns
 * the same, now managed, instance.
 */
package contact.book.dao.sql;

import contact.book.dao.ContactDao;
import contact.book.entity.Contact;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Stateless
@Local(ContactDao.class)
public class ContactSqlDao extends AbstractSqlDao implements ContactDao {

    @Override
    public Contact addContact(Contact c) {
        em.persist(c);
        return c;
    }

}
