/*
 * Gives subclasses a container-injected EntityManager bound to the ContactBookPU persistence unit.
 */
package contact.book.dao.sql;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

public abstract class AbstractSqlDao {

    @PersistenceContext(unitName = "ContactBookPU")
    protected EntityManager em;
}
