/*
 * Builds HTML strings for the catalog UI and for mail: a full product page, a shorter wish-list
 * entry, and a mail body with a link to the server's wish-list view. The two product methods read
 * per-profile switches from the AppParams singleton to decide whether the code and price appear.
 * They concatenate product fields straight into the markup and pass the finished page through
 * escapeHtml. The mail body instead turns the wish list into JSON, URL-encodes it into the link,
 * and returns it without entity escaping.
 */
package com.belsaro.gcatalog.android.gui.html;

import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.model.DistributionProfiles;
import com.belsaro.gcatalog.android.model.ProductQta;
import com.belsaro.gcatalog.android.model.Products;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Vector;

import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;

public class HtmlProvider {

	/**
	 * Private, so the class cannot be instantiated; every member is static.
	 */
	private HtmlProvider() {
		
	}
	
	/**
	 * Replaces non-ASCII characters with named entities, e.g. "è" becomes "&egrave;". The basic
	 * escapes for <, >, & and quotes are not in these tables, so markup passes through unchanged.
	 */
	private static String escapeHtml (String s) {
		// A new translator is built on each call. ISO-8859-1 entities are tried first, then the
		// extended HTML 4.0 set for characters outside Latin-1.
		CharSequenceTranslator entityEscaper = new AggregateTranslator(
		        new LookupTranslator(EntityArrays.ISO8859_1_ESCAPE()),
		        new LookupTranslator(EntityArrays.HTML40_EXTENDED_ESCAPE())
		);

		return entityEscaper.translate(s);		
	}

	public static String getProductDescription (Products prod, DistributionProfiles profile) {
		StringBuffer sbHtml = new StringBuffer();
		// The pattern has no required integer digit, so 1234.5 formats as "1,234.50" but 0.5 as
		// ".50". Grouping and decimal symbols come from the default locale, so an Italian locale
		// gives "1.234,50".
		DecimalFormat priceFormatter = new DecimalFormat("###,###.00");
		// Both switches are looked up by the profile's id, so profile must not be null.
		boolean viewProductCode = AppParams.getInstance().isProfileEnableViewCode(profile.getId());
		boolean viewProductPrice = AppParams.getInstance().isProfileEnableViewPrices(profile.getId());
		
		sbHtml.append("<html>");
		sbHtml.append("<head>");
		sbHtml.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
		sbHtml.append("<style type=\"text/css\">");
		sbHtml.append(".name {");
		sbHtml.append("	font-family: Verdana, Geneva, sans-serif;");
		sbHtml.append("	font-size: x-large;");
		sbHtml.append("	font-weight: bold;");
		sbHtml.append("}");
		sbHtml.append(".productcode {");
		sbHtml.append("	font-family: Verdana, Geneva, sans-serif;");
		sbHtml.append("	font-size: large;");
		sbHtml.append("}");
		sbHtml.append(".description {");
		sbHtml.append("	font-family: Verdana, Geneva, sans-serif;");
		sbHtml.append("	font-size: medium;");
		sbHtml.append("}");
		sbHtml.append(".price {");
		sbHtml.append("	font-family: Verdana, Geneva, sans-serif;");
		sbHtml.append("	font-size: large;");
		sbHtml.append("	font-weight: bold;");
		sbHtml.append("}");
		sbHtml.append(".iva {");
		sbHtml.append("	font-family: Verdana, Geneva, sans-serif;");
		sbHtml.append("}");
		sbHtml.append("</style>");
		sbHtml.append("</head>");
		sbHtml.append("<body>");
		// Name, code and description are inserted as they are, so any markup they contain stays in
		// the page.
		sbHtml.append("<div class=\"name\">" + prod.getName() + "</div>");
		if (viewProductCode)
			sbHtml.append("<div class=\"productcode\">COD. " + prod.getCode() + "</div>");
		sbHtml.append("<p class=\"description\">" + prod.getDescription() + "</p>");
		// The price line appears only when prices are enabled for the profile and the price is
		// above zero, so a zero price stays hidden even when prices are enabled. The text after
		// the price comes from the profile's price specs.
		if ((viewProductPrice) && (prod.getPrice() > 0))
			sbHtml.append("<p><span class=\"price\">" + priceFormatter.format(prod.getPrice()) + "</span> <span class=\"iva\">" + AppParams.getInstance().getProfilePriceSpecs(profile.getId()) + "</span></p>");
		sbHtml.append("</body>");
		sbHtml.append("</html>");
		// The log gets the page before entity escaping, so its non-ASCII characters can differ
		// from the returned string.
		Log.println(sbHtml.toString());    
		return escapeHtml(sbHtml.toString());
	}
	
	/**
	 * Uses the same header and name/code block as getProductDescription but has no description or
	 * price, so only the code switch is read.
	 */
	public static String getProductDescriptionWishList (Products prod, DistributionProfiles profile) {
		StringBuffer sbHtml = new StringBuffer();
		boolean viewProductCode = AppParams.getInstance().isProfileEnableViewCode(profile.getId());
		
		sbHtml.append("<html>");
		sbHtml.append("<head>");
		sbHtml.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
		sbHtml.append("<style type=\"text/css\">");
		sbHtml.append(".name {");
		sbHtml.append("	font-family: Verdana, Geneva, sans-serif;");
		sbHtml.append("	font-size: x-large;");
		sbHtml.append("	font-weight: bold;");
		sbHtml.append("}");
		sbHtml.append(".productcode {");
		sbHtml.append("	font-family: Verdana, Geneva, sans-serif;");
		sbHtml.append("	font-size: large;");
		sbHtml.append("}");
		sbHtml.append(".description {");
		sbHtml.append("	font-family: Verdana, Geneva, sans-serif;");
		sbHtml.append("	font-size: large;");
		sbHtml.append("}");
		sbHtml.append("</style>");
		sbHtml.append("</head>");
		sbHtml.append("<body>");
		sbHtml.append("<div class=\"name\">" + prod.getName() + "</div>");
		if (viewProductCode)
			sbHtml.append("<div class=\"productcode\">COD. " + prod.getCode() + "</div>");
		sbHtml.append("</body>");
		sbHtml.append("</html>");
		return escapeHtml(sbHtml.toString());
	}

	
	/**
	 * Each entry contributes its product's code, id and quantity; prods may be empty but must not
	 * be null.
	 */
	public static String getWishListMailBody (Vector<ProductQta> prods) {
		StringBuffer sbHtml = new StringBuffer();
		String url = AppParams.getInstance().getServerUrl() + "/public/wishlistnew/";
		String data = "";
        int count = 0;
        
        for (ProductQta prod: prods) {
        	// Code and id are wrapped in quotes and quantity is written as a bare number, each
        	// value concatenated as it comes.
        	String sProd = "{\"code\":\"" + prod.getProduct().getCode() + "\",\"id\":\"" + prod.getProduct().getId() + "\",\"qta\":" + prod.getQta() + "}" ;
			// The array opener is written with the first item; an empty vector gets it below.
			if (count == 0) {
				data = data + "{\"articoli\":[";
				data = data + sProd;
			} else {
				data = data + "," + sProd;
			}
			count++;
		}
        if (count == 0) data = "{\"articoli\":[";
        // Two items give
        // {"articoli":[{"code":"A1","id":"7","qta":2},{"code":"B2","id":"9","qta":1}]}, and an
        // empty vector gives {"articoli":[]}.
        data = data + "]}";
		Log.println("WishList: " + url + data);
    
		sbHtml.append ("<html>");
		sbHtml.append ("<body>");
		sbHtml.append("<br/>");
		sbHtml.append("<br/>");
	    try {
			// The JSON is URL-encoded as UTF-8 so braces, quotes and commas survive inside the
			// href. If encoding throws, the stack trace is printed and the body has no link
			// sentence.
			sbHtml.append("&nbsp;&nbsp;Clicca <a href=\"" + url + URLEncoder.encode(data,"UTF-8") + "\">qui</a> per visualizzare la tua wishlist.");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sbHtml.append("<br/>");
	    sbHtml.append("</body>");
	    sbHtml.append("</html>");

        // Unlike the product pages, this string does not go through escapeHtml.
        return sbHtml.toString();
	}
}
