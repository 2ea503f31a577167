package cn.jalvetix.taxifinder.parser;

import cn.jalvetix.taxifinder.model.TFVersion;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one TFVersion from a "data" element and its child elements.
 */
public class TaxiVersionParser extends DefaultHandler 
{
	private TFVersion version = null;
	private int currentState = 0;
	private StringBuilder text = new StringBuilder();

	/**
	 * 开始读XML数据的时候调用的方法
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 * @throws SAXException
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		// A new "data" element replaces any version built earlier, so only the last one is
		// returned.
		if (localName.equals("data")) 
		{
			version = new TFVersion();
			version.setCode(attributes.getValue("code"));
			version.setVersion(attributes.getValue("version"));
			version.setForceUpdate(attributes.getValue("forceUpdate"));
		} 
		else if (localName.equals("reason") && version != null) 
		{
			currentState = TFVERSION_REASON;
		} 
		else if (localName.equals("description") && version != null) 
		{
			currentState = TFVERSION_DESCRIPTION;
		}
		else if (localName.equals("url") && version != null) 
		{
			String theValue = attributes.getValue("value");
			version.setUrls(theValue);
		}
	}

	/**
	 * 结束读XML数据触发方法
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		currentState = 0;
		text.setLength(0);
		super.endElement(uri, localName, qName);
	}

	/**
	 * 用于读取xml 中的字符类型 数据
	 * 
	 * @param ch
	 * @param start
	 * @param length
	 * @throws SAXException
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		// The parser may deliver one text node in several chunks; they are joined until the element
		// ends.
		String theValue = new String(ch, start, length);
		switch (currentState) 
		{
		case TFVERSION_REASON:
			version.setReason(text.append(theValue).toString());
			break;
		case TFVERSION_DESCRIPTION:
			version.setDescription(text.append(theValue).toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when the document has no "data" element.
	 */
	public TFVersion getTFVersion() {
		return version;
	}

	final int TFVERSION_CODE = 1;
	final int TFVERSION_REASON = 2;
	final int TFVERSION_VERSION = 3;
	final int TFVERSION_DESCRIPTION = 4;
	final int TFVERSION_URL = 5;
	final int TFVERSION_FORCEUPDATE =5;
}
