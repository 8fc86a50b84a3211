/*
 * Builds vehicle warning entries from bundled XML assets. An index file lists icon ids, and for
 * each id a per-language XML supplies the title, the image id and the description paragraphs and
 * notes that make up a Warning. The language folder is chosen by matching the device locale
 * against the asset folders, with a fallback to en_GB. Warning icons are read as PNG assets by id.
 * Nothing is cached, so each call re-reads and re-parses the assets.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.model.Warning;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WarningsLoader
{
	/**
	 * The index holding every iconID; its parent directory is also the one whose subfolders are
	 * the language folders.
	 */
	private static final String ICONS_INDEX_FILENAME = "warnings/mycar_lum/MyCar_signal_list_130.0.xml";
	private static final String XML_NODE_PARAGRAPH = "p";
	private static final String XML_NODE_NOTE = "note";
	private static final String XML_TAG_DESCRIPTION = "description";
	private static final String XML_TAG_IMAGE = "image";
	private static final String XML_TAG_TITLE = "title";
	private static final String XML_TAG_ICON_ID = "iconID";

	/**
	 * Takes the same path as loadWarningIconFromId; both accept the id with or without a ".png"
	 * suffix.
	 */
	public static Bitmap loadWarningIcon(Context context, String iconId)
	{
		return loadAssetBitmap(context, "warnings/mycar_pictures/img/%s.png", iconId);
	}

	public static Bitmap loadWarningIconFromId(Context context, String idIcon)
    {
        return loadAssetBitmap(context, "warnings/mycar_pictures/img/%s.png", idIcon);
    }

	/**
	 * Warnings that fail to load are skipped, so the list can be shorter than the id list, and it
	 * is empty when the index cannot be read.
	 */
	public static List<Warning> loadWarnings(Context context)
	{
		List<Warning> warnings = new ArrayList<>();
		String lang = findLanguageFolder(context);

		for(String iconId : listIconIds(context))
		{
			Warning warning = loadWarning(context, lang, iconId);
			if(warning != null)
				warnings.add(warning);
		}

		return warnings;
	}

	private static Bitmap loadAssetBitmap(Context context, String path, String id)
	{
		// Strips every ".png" occurrence before formatting, e.g. "A12.png" becomes "A12", giving
		// "warnings/mycar_pictures/img/A12.png". A missing asset raises IOException and yields
		// null.
		path = String.format(path, id.contains(".png") ? id.replace(".png", "") : id);

		try
		{
			InputStream is = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		}
		catch(IOException e)
		{
			MessageUtility.printStackTrace(e);
			return null;
		}
	}

	public static List<String> listIconIds(Context context)
	{
		return readXmlTextValues(context, ICONS_INDEX_FILENAME, XML_TAG_ICON_ID);
	}

	/**
	 * Reads the text content of every element with the given tag in an XML asset.
	 *
	 * @param context the context
	 * @param xmlFilename the asset path of the XML file
	 * @param tagName the tag to look for
	 *
	 * @return the text values, empty if the file could not be read
	 */
	private static List<String> readXmlTextValues(Context context, String xmlFilename, String tagName)
	{
		// Values are added only after a successful parse, so any read or parse failure returns an
		// empty list.
		List<String> result = new ArrayList<>();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			try(InputStream is = context.getAssets().open(xmlFilename))
			{
				doc = db.parse(is);
			}

			NodeList nList = doc.getElementsByTagName(tagName);

			for(int i = 0; i < nList.getLength(); i++)
				result.add(nList.item(i).getTextContent());
		}
		catch(SAXException | IOException | ParserConfigurationException e)
		{
			MessageUtility.printStackTrace(e);
		}

		return result;
	}

	private static Warning loadWarning(Context context, String lang, String iconId)
	{
		Warning warning = new Warning();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			// For example, lang "en_GB" and id "X" give "warnings/mycar_lum/en_GB/130.0_X_en.xml".
			String file = String.format("warnings/mycar_lum/%s/130.0_%s_%s.xml", lang, iconId, languageCode(lang));
			Document doc;
			try(InputStream is = context.getAssets().open(file))
			{
				doc = db.parse(is);
			}

			List<Warning.Description> list = new ArrayList<>();
			// Only the direct children of the first description element are read. Whitespace text
			// nodes and any other elements are dropped by the name check below, and p and note
			// children keep their document order.
			Node n = doc.getElementsByTagName(XML_TAG_DESCRIPTION).item(0);
			NodeList descriptionList = n.getChildNodes();

			for(int i = 0; i < descriptionList.getLength(); i++)
			{
				Node node = descriptionList.item(i);
				String name = node.getNodeName();
				String value = node.getTextContent();

				if(name.equals(XML_NODE_PARAGRAPH) || name.equals(XML_NODE_NOTE))
				{
					Warning.Description description = new Warning.Description();
					description.setText(value);
					list.add(description);
				}
			}

			warning.setTitle(doc.getElementsByTagName(XML_TAG_TITLE).item(0).getTextContent());
			warning.setImageId(doc.getElementsByTagName(XML_TAG_IMAGE).item(0).getTextContent());
			warning.setDescriptions(list);
		}
		catch(SAXException | IOException | ParserConfigurationException e)
		{
			MessageUtility.printStackTrace(e);
			// A missing file or bad XML yields null, which loadWarnings skips.
			return null;
		}

		return warning;
	}

	/**
	 * @return The language folder matching the device locale (e.g. en_US), or en_GB if there is none
	 */
	private static String findLanguageFolder(Context context)
	{
		try
		{
			// The match must be exact on language and country joined by an underscore, e.g.
			// "it_IT", so a device locale that has only a language never matches.
			String[] langFolders = context.getAssets().list("warnings/mycar_lum");
			String devlang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
			AppLogger.logDebug("ZZZ", "devlang = " + devlang);

			for(String folder : langFolders)
			{
				if(folder.equals(devlang))
					return devlang;
			}
		}
		catch(IOException e)
		{
			MessageUtility.printStackTrace(e);
		}

		return "en_GB";
	}

	/**
	 * True for a trailing ":" or ": "; the text must be non-null.
	 */
	public static boolean endsWithColon(String text)
	{
		return text.endsWith(":") || text.endsWith(": ");
	}

	/**
	 * "en_GB" gives "en"; a name without an underscore is returned whole.
	 */
	private static String languageCode(String lang)
	{
		return lang.split("_")[0];
	}
}
