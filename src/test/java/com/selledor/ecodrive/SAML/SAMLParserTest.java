/*
 * Checks that SAMLParser fills a User from a SAML 2.0 response. The subject's NameID becomes the
 * username, named attributes give the name, surname and status, and an attribute named after a
 * social provider sets that provider and its id. Input that cannot be read still yields a User,
 * with empty fields.
 */
package com.selledor.ecodrive.SAML;

import static org.junit.Assert.assertEquals;

import com.selledor.ecodrive.registration.User;

import org.junit.Test;

public class SAMLParserTest {

    private static String attribute(String name, String value) {
        return "<saml:Attribute Name=\"" + name + "\"><saml:AttributeValue>" + value
                + "</saml:AttributeValue></saml:Attribute>";
    }

    @Test
    public void readsTheUserFromTheAssertion() {
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\"><saml:Assertion>"
                + "<saml:Subject><saml:NameID>anna@example.org</saml:NameID></saml:Subject><saml:AttributeStatement>"
                + attribute("Name", "Anna") + attribute("Surname", "Rossi") + attribute("UserStatus", "204")
                + attribute(User.SOCIAL_PROVIDER_GOOGLE, "g-42")
                + "</saml:AttributeStatement></saml:Assertion></samlp:Response>";

        User user = SAMLParser.parse(xml);

        assertEquals("Anna", user.Name);
        assertEquals("Rossi", user.Surname);
        // The status attribute 204 maps to the USER_DISABLED constant rather than being copied as
        // text.
        assertEquals(User.USER_DISABLED, user.UserStatus);
        assertEquals("anna@example.org", user.Username);
        // The provider is the attribute's name, and its value becomes the social id.
        assertEquals(User.SOCIAL_PROVIDER_GOOGLE, user.SocialProvider);
        assertEquals("g-42", user.SocialID);
    }

    @Test
    public void unreadableXmlGivesAUserWithNoStatus() {
        User user = SAMLParser.parse("<samlp:Response");
        assertEquals("", user.UserStatus);
        assertEquals("", user.Username);
    }
}
