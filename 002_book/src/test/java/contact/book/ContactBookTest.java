/*
 * Starts one embedded EJB container for the whole class and checks the contact module the way its
 * clients reach it: a hand-built SOAP request over HTTP, and remote EJB lookups over the ejbd
 * protocol. The container gets an in-memory HSQLDB data source. Stored rows are then read back
 * over plain JDBC through that same data source. The container is built before the first test and
 * closed after the last, so every test works on one shared database and rows written by one test
 * remain for the next.
 */
package contact.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import contact.book.entity.Contact;
import contact.book.interfaces.ContactServiceRemote;
import contact.book.interfaces.CountryServiceRemote;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8-10: the module deployed in the embedded container, called as its clients call it. */
public class ContactBookTest {
    /**
     * Base URL of the HTTP listener that the remotable setting in start opens; soapAddContact
     * posts here.
     */
    private static final String HTTP = "http://127.0.0.1:4204";
    /**
     * Static, so the single container made in start serves every test method and is closed once in
     * stop.
     */
    private static EJBContainer container;

    @BeforeClass
    public static void start() {
        Properties p = new Properties();
        p.setProperty(EJBContainer.APP_NAME, "ContactBook");
        p.setProperty("openejb.embedded.remotable", "true"); // httpejbd (4204: SOAP) and ejbd (4201: remote EJB)
        // Remote names are built as module id, EJB name and lowercase interface annotation name,
        // so any name passed to remote() has to follow this pattern.
        p.setProperty("openejb.jndiname.format", "{moduleId}/{ejbName}/{interfaceType.annotationNameLC}");
        // Declares a data source named contactBookDS; countryOf looks it up by this same name, and
        // the in-memory database lasts only as long as the container.
        p.setProperty("contactBookDS", "new://Resource?type=DataSource");
        p.setProperty("contactBookDS.JdbcUrl", "jdbc:hsqldb:mem:contactbook");
        p.setProperty("openejb.localcopy", "false");
        // Every test needs this deployment; if it fails here, no test in the class can pass.
        container = EJBContainer.createEJBContainer(p);
    }

    @AfterClass
    public static void stop() {
        container.close();
    }

    /**
     * Builds a new remote context on each call and looks the name up through the ejbd port, so the
     * returned proxy goes over the remote protocol.
     */
    private static Object remote(String name) throws Exception {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
        p.put(Context.PROVIDER_URL, "ejbd://127.0.0.1:4201");
        return new InitialContext(p).lookup(name);
    }

    @Test
    public void soapAddContactLinksKnownCountryOnly() throws Exception {
        // The service resolves the country by name. A known name links that country, while an
        // unknown one is stored with no country.
        int known = soapAddContact("Ada", "Lovelace", "ada@example.org", "France");
        int unknown = soapAddContact("Alan", "Turing", "alan@example.org", "Atlantis");
        assertTrue(known > 0);
        // Relies on ids being assigned in the order the contacts are inserted.
        assertTrue(unknown > known);
        assertEquals("France", countryOf(known));
        assertNull(countryOf(unknown));
    }

    @Test
    public void remoteContactServicePersistsAndReturnsId() throws Exception {
        ContactServiceRemote svc = (ContactServiceRemote) remote(ContactServiceRemote.JNDI);
        CountryServiceRemote countries = (CountryServiceRemote) remote(CountryServiceRemote.JNDI);
        Contact c = new Contact();
        c.setFirstName("Grace");
        c.setLastName("Hopper");
        c.setEmail("grace@example.org");
        // The country comes from the remote country service, so the stored row should carry its
        // name.
        c.setCountry(countries.findByName("Germany"));
        Contact saved = svc.addContact(c);
        // Reads the id from the object the call returns, which shows the generated id travels back
        // to the caller.
        assertTrue(saved.getIdContact() > 0);
        assertEquals("Germany", countryOf(saved.getIdContact()));
    }

    @Test
    public void remoteCountryServiceFindsByName() throws Exception {
        CountryServiceRemote svc = (CountryServiceRemote) remote(CountryServiceRemote.JNDI);
        assertEquals("Italy", svc.findByName("Italy").getName());
        // An unknown name comes back as null rather than as an exception.
        assertNull(svc.findByName("Atlantis"));
    }

    /** The country name stored for a contact, read straight from the table; fails when there is no such contact. */
    private static String countryOf(int id) throws Exception {
        Properties p = new Properties();
        // The local context factory gives in-process access to the container's resources, which is
        // how the test reaches the data source it declared.
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        DataSource ds = (DataSource) new InitialContext(p).lookup("openejb:Resource/contactBookDS");
        try (Connection c = ds.getConnection();
                PreparedStatement st = c.prepareStatement("SELECT COUNTRY_NAME FROM CONTACT WHERE IDCONTACT = ?")) {
            st.setInt(1, id);
            try (ResultSet rs = st.executeQuery()) {
                // A missing row fails here, so a null return means a stored contact that has no
                // country.
                assertTrue("no contact " + id, rs.next());
                return rs.getString(1);
            }
        }
    }

    private static int soapAddContact(String first, String last, String email, String country) throws Exception {
        // The four values fill arg0 to arg3 in the operation's order of first name, last name,
        // email and country, and are placed into the XML as given.
        String env = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:s=\"http://services.book.contact/\"><soapenv:Body><s:addContact>"
                + "<arg0>" + first + "</arg0><arg1>" + last + "</arg1><arg2>" + email + "</arg2><arg3>" + country
                + "</arg3></s:addContact></soapenv:Body></soapenv:Envelope>";
        // The endpoint path is the application name followed by the implementing bean's name.
        HttpURLConnection c = (HttpURLConnection) new URL(HTTP + "/ContactBook/ContactServiceImpl").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        c.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(env.getBytes(StandardCharsets.UTF_8));
        }
        // Checked before reading, since HttpURLConnection.getInputStream throws for an error
        // status.
        assertEquals(200, c.getResponseCode());
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Takes the digits of the first return element; for example a body holding
        // <return>3</return> yields 3. The body is the assertion message, so a failed match shows
        // the response.
        Matcher m = Pattern.compile("<return>(\\d+)</return>").matcher(body);
        assertTrue(body, m.find());
        return Integer.parseInt(m.group(1));
    }
}
