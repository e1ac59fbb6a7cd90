/*
 * Offers contact creation two ways: as a remote bean method that takes a built Contact, and as a
 * SOAP operation that takes plain fields. The SOAP path looks up the country through the remote
 * country service, builds the entity, stores it through the local DAO and returns its id.
 */
package contact.book.services;

import contact.book.dao.ContactDao;
import contact.book.entity.Contact;
import contact.book.entity.Country;
import contact.book.interfaces.ContactServiceRemote;
import contact.book.interfaces.CountryServiceRemote;

import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.jws.WebMethod;
import javax.jws.WebService;

@Stateless
@Remote(ContactServiceRemote.class)
@WebService(serviceName = "ContactService")
public class ContactServiceImpl implements ContactServiceRemote {

    @EJB
    private ContactDao contactDao;

    @EJB
    private CountryServiceRemote countryServiceRemote;


    @Override
    @WebMethod(exclude = true)
    public Contact addContact(Contact c) {
        return contactDao.addContact(c);
    }

    @WebMethod
    public int addContact(String firstName, String lastName, String email, String country) {
        // If no country has that name, the lookup returns null and the contact is stored with no
        // country.
        Country c = countryServiceRemote.findByName(country);

        Contact contact = new Contact();
        contact.setFirstName(firstName);
        contact.setLastName(lastName);
        contact.setEmail(email);
        contact.setCountry(c);
        // This is a plain self-call, so it does not go back through the container proxy.
        contact = this.addContact(contact);

        return contact.getIdContact();
    }
}
