package com.selledor.ecodrive.SAML;

import com.selledor.ecodrive.registration.User;
import com.selledor.ecodrive.utils.MessageUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the user out of the identity provider's SAML response (the decoded XML). Each
 * saml:Attribute of the assertion whose Name is a User field (Name, Surname, Phone, Email,
 * Username, UserStatus) fills that field; an attribute named after a social provider
 * (User.SOCIAL_PROVIDER_*) gives SocialProvider and SocialID. A missing Username is taken from the
 * subject's NameID. Unreadable XML gives an empty User, whose status matches none of the known
 * ones.
 */
public class SAMLParser {

	private static final String[] SOCIAL_PROVIDERS = { User.SOCIAL_PROVIDER_FACEBOOK, User.SOCIAL_PROVIDER_GOOGLE,
			User.SOCIAL_PROVIDER_APPLE, User.SOCIAL_PROVIDER_LINKEDIN, User.SOCIAL_PROVIDER_YAHOO,
			User.SOCIAL_PROVIDER_TWITTER };

	public static User parse(String samlXml) {
		User user = new User();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			disallowDoctype(factory);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(samlXml)));

			NodeList attributes = document.getElementsByTagNameNS("*", "Attribute");
			for (int i = 0; i < attributes.getLength(); i++) {
				Element attribute = (Element) attributes.item(i);
				NodeList values = attribute.getElementsByTagNameNS("*", "AttributeValue");
				if (values.getLength() > 0) {
					setField(user, attribute.getAttribute("Name"), values.item(0).getTextContent().trim());
				}
			}

			NodeList nameIds = document.getElementsByTagNameNS("*", "NameID");
			if (user.Username.length() == 0 && nameIds.getLength() > 0) {
				user.Username = nameIds.item(0).getTextContent().trim();
			}
		} catch (Exception e) {
			MessageUtility.inlineDebug("SAML", "SAML response not readable: " + e.getMessage());
		}
		return user;
	}

	private static void disallowDoctype(DocumentBuilderFactory factory) {
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			MessageUtility.inlineDebug("SAML", "DOCTYPE feature not supported: " + e.getMessage());
		}
	}

	private static void setField(User user, String name, String value) {
		if (name.equalsIgnoreCase("Name")) {
			user.Name = value;
		} else if (name.equalsIgnoreCase("Surname")) {
			user.Surname = value;
		} else if (name.equalsIgnoreCase("Phone")) {
			user.Phone = value;
		} else if (name.equalsIgnoreCase("Email")) {
			user.Email = value;
		} else if (name.equalsIgnoreCase("Username")) {
			user.Username = value;
		} else if (name.equalsIgnoreCase("UserStatus")) {
			user.UserStatus = value;
		} else {
			for (String provider : SOCIAL_PROVIDERS) {
				if (name.equals(provider) && value.length() > 0) {
					user.SocialProvider = provider;
					user.SocialID = value;
				}
			}
		}
	}
}
