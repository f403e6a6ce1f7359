/*
 * Turns Store records into the maps and XML text the app reads. Ids and scores become strings, and
 * missing image names become "". Some fields hold fixed values rather than stored ones, such as
 * IsApproved "true" and Language "fa". Product rows take their location and score from the company
 * and their category from Store lookups. Attribute text and XML are built by scanning the Store
 * attributes for the product's value ids.
 */
package caldedex.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import caldedex.stub.Store.Ad;
import caldedex.stub.Store.Attribute;
import caldedex.stub.Store.Company;
import caldedex.stub.Store.Manager;
import caldedex.stub.Store.Product;
import caldedex.stub.Store.Value;

/**
 * Every answer shape the app parses, in one place: the JSON key names of its Gson models
 * (AppList, CompanyDetails, ProductsList, ManagersList, AdDetails, AttributeValue, AccountList,
 * NtService, WebsiteDetail, WebsiteContact) and the company XML CompanyActivity.parseXML reads.
 * Values are strings, as in the app's models, unless a model field is not a String.
 */
final class Shapes {

    private Shapes() {
    }

    private static String s(int v) {
        return String.valueOf(v);
    }

    private static String n(String v) {
        return v == null ? "" : v;
    }

    /** AppList: one row of the public company / product / ad lists. */
    static Map<String, Object> appCompany(Company c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", s(c.id));
        m.put("Title", c.name);
        m.put("SubTitle", c.title);
        m.put("ImageUrl", n(c.image));
        m.put("ParentID", "-1");
        m.put("RandomNumber", s(c.rn));
        m.put("Score", s(c.score));
        return m;
    }

    /** A product row opens its company page, so RandomNumber is the company's. */
    static Map<String, Object> appProduct(Company c, Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", s(p.id));
        m.put("Title", p.name);
        // A price of "0" or an empty price falls back to priceText. If priceText is empty too,
        // SubTitle is null, not "". For example, price "0" with priceText "" gives null.
        String price = "0".equals(p.price) || n(p.price).isEmpty() ? p.priceText : p.price;
        m.put("SubTitle", n(price).isEmpty() ? null : price);
        m.put("ImageUrl", n(p.image));
        m.put("ParentID", s(c.id));
        m.put("RandomNumber", s(c.rn));
        m.put("Score", s(c.score));
        return m;
    }

    static Map<String, Object> appAd(Ad a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", s(a.id));
        m.put("Title", a.title);
        m.put("SubTitle", a.type);
        m.put("ImageUrl", n(a.image));
        m.put("ParentID", "-1");
        m.put("RandomNumber", s(a.rn));
        m.put("Score", s(a.score));
        return m;
    }

    /** AccountList: one business of the signed-in owner with its own token. */
    static Map<String, Object> account(Company c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("token", c.token);
        m.put("title", c.name);
        return m;
    }

    static Map<String, Object> companyDetails(Company c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CompanyID", s(c.id));
        m.put("GenerationID", s(c.id));
        m.put("RandomNumber", s(c.rn));
        m.put("CompanyName", c.name);
        m.put("Title", c.title);
        m.put("Description", c.description);
        m.put("type", c.type);
        m.put("MainCategoryID", s(c.main));
        m.put("CategoryID", s(c.cat));
        m.put("SubCategoryID", "-1");
        m.put("StateID", s(c.state));
        m.put("CountyID", s(c.county));
        m.put("IndustryID", s(c.industry));
        m.put("Tel", c.tel);
        m.put("Fax", c.fax);
        m.put("Mobile", c.mobile);
        m.put("Email", c.email);
        m.put("Website", c.website);
        m.put("ZipCode", c.zip);
        m.put("Address", c.address);
        m.put("Latitude", c.lat);
        m.put("Longitude", c.lng);
        m.put("ImageUrl", n(c.image));
        m.put("Score", s(c.score));
        m.put("IsApproved", "true");
        m.put("AdminCheck", "true");
        m.put("Language", "fa");
        m.put("UpdateDate", c.updated);
        return m;
    }

    static Map<String, Object> product(Store st, Company c, Product p) {
        int cat = st.categoryOf(p.sub);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ProductID", s(p.id));
        m.put("ProductName", p.name);
        m.put("Description", p.description);
        m.put("Price", p.price);
        m.put("PriceText", p.priceText);
        m.put("Priority", p.priority);
        m.put("ProudctImageUrl", n(p.image));
        m.put("MainCategoryID", s(st.mainOf(cat)));
        m.put("CategoryID", s(cat));
        m.put("SubCategoryID", s(p.sub));
        m.put("IsEnable", p.enabled);
        m.put("IsApproved", "true");
        m.put("IsSpecial", p.special);
        m.put("RandomNumber", s(p.rn));
        m.put("GenerationID", s(c.id));
        m.put("ParentRandomID", s(c.rn));
        m.put("StateID", s(c.state));
        m.put("CountyID", s(c.county));
        m.put("IndustryID", s(c.industry));
        m.put("Score", s(c.score));
        m.put("Model", "");
        m.put("Language", "fa");
        m.put("UpdateDate", p.updated);
        m.put("Attribute", attributeText(st, p));
        return m;
    }

    static Map<String, Object> manager(Company c, Manager x) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("PersonID", s(x.id));
        m.put("PersonName", x.name);
        m.put("TypeOfPerson", x.role);
        m.put("Tel", x.tel);
        m.put("Description", x.description);
        m.put("Priority", x.priority);
        m.put("ImageUrl", n(x.image));
        m.put("GenerationID", s(c.id));
        m.put("RandomNumber", s(x.rn));
        m.put("Language", "fa");
        m.put("UpdateDate", x.updated);
        return m;
    }

    static Map<String, Object> ad(Ad a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("AdID", s(a.id));
        m.put("title", a.title);
        m.put("description", a.description);
        m.put("Type", a.type);
        m.put("price", a.price);
        m.put("tel", a.tel);
        m.put("email", a.email);
        m.put("Address", a.address);
        m.put("link", a.link);
        m.put("MainCategoryID", s(a.main));
        m.put("CategoryID", s(a.cat));
        m.put("SubCategoryID", s(a.sub));
        m.put("StatesID", s(a.state));
        m.put("CountyID", s(a.county));
        m.put("IndustryID", s(a.industry));
        m.put("imageurl", n(a.image));
        m.put("RandomNumber", s(a.rn));
        m.put("score", s(a.score));
        m.put("isapproved", "true");
        m.put("AdminCheck", "true");
        m.put("Language", "fa");
        m.put("viewCount", "0");
        m.put("addeddate", a.updated);
        m.put("updateDate", a.updated);
        return m;
    }

    /** AttributeValue rows: every value of every attribute of the subcategory, Seleted for the product's. */
    static List<Map<String, Object>> attributeValues(Store st, int sub, Product p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Attribute a : st.attributes) {
            if (a.sub != sub) continue;
            for (Value v : a.values) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("AttributeID", s(a.id));
                m.put("AttributeName", a.name);
                m.put("ValueID", s(v.id));
                m.put("ValueName", v.name);
                // Seleted is a Boolean, not a String. With no product (p null), every value comes
                // back unselected.
                m.put("Seleted", p != null && p.values.contains(v.id));
                out.add(m);
            }
        }
        return out;
    }

    static Map<String, Object> ntService(int price) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ServicePrice", s(price));
        return m;
    }

    static Map<String, Object> websiteDetail(Store st) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("AboutUs", st.website.aboutUs);
        return m;
    }

    /** WebsiteContact keys are kept as written in the seed's website.contact. */
    static List<Object> websiteContacts(Store st) {
        List<Object> out = new ArrayList<>();
        out.add(st.website.contact);
        return out;
    }

    /** "name : v1 , v2_" per attribute, the text ProductDetailsActivity splits on "_". */
    static String attributeText(Store st, Product p) {
        StringBuilder sb = new StringBuilder();
        for (Attribute a : st.attributes) {
            List<String> names = new ArrayList<>();
            for (Value v : a.values) if (p.values.contains(v.id)) names.add(v.name);
            // Attributes are scanned in Store order and not filtered by the product's subcategory,
            // so any attribute holding a matching value id is listed. For example, values Red and
            // Blue of Color give "Color : Red , Blue_".
            if (!names.isEmpty()) sb.append(a.name).append(" : ").append(String.join(" , ", names)).append("_");
        }
        return sb.toString();
    }

    /** The XML CompanyActivity.parseXML reads (its "compnay" spelling included). */
    static String companyXml(Store st, Company c) {
        StringBuilder x = new StringBuilder("<root>");
        tag(x, "companyDescription", c.description);
        x.append("<compnay><item>");
        tag(x, "ci", s(c.id));
        tag(x, "g", s(c.id));
        tag(x, "c", c.name);
        tag(x, "r", s(c.rn));
        tag(x, "i", c.image);
        tag(x, "t", c.title);
        tag(x, "ty", c.type);
        tag(x, "up", c.updated);
        tag(x, "sc", s(c.score));
        tag(x, "us", "");
        tag(x, "isA", "true");
        tag(x, "ac", "true");
        tag(x, "address", c.address);
        tag(x, "email", c.email);
        tag(x, "website", c.website);
        tag(x, "tel", c.tel);
        tag(x, "fax", c.fax);
        tag(x, "latitude", c.lat);
        tag(x, "longitude", c.lng);
        tag(x, "mobile", c.mobile);
        tag(x, "zipcode", c.zip);
        x.append("</item></compnay><product>");
        for (Product p : c.products) {
            x.append("<item>");
            tag(x, "pi", s(p.id));
            tag(x, "p", p.name);
            tag(x, "pc", s(st.categoryOf(p.sub)));
            tag(x, "m", "");
            tag(x, "ds", p.description);
            tag(x, "pr", p.price);
            tag(x, "pt", p.priceText);
            tag(x, "g", s(c.id));
            tag(x, "i", p.image);
            tag(x, "pri", p.priority);
            tag(x, "l", "fa");
            tag(x, "r", s(p.rn));
            tag(x, "u", p.updated);
            tag(x, "ie", p.enabled);
            tag(x, "ia", "true");
            x.append("<att>");
            for (Attribute a : st.attributes)
                for (Value v : a.values)
                    if (p.values.contains(v.id)) {
                        x.append("<attitem>");
                        tag(x, "an", a.name);
                        tag(x, "av", v.name);
                        x.append("</attitem>");
                    }
            x.append("</att></item>");
        }
        x.append("</product><person>");
        for (Manager m : c.managers) {
            x.append("<item>");
            tag(x, "pi", s(m.id));
            tag(x, "g", s(c.id));
            tag(x, "p", m.name);
            tag(x, "t", m.tel);
            tag(x, "i", m.image);
            tag(x, "d", m.description);
            tag(x, "tp", m.role);
            tag(x, "pr", m.priority);
            tag(x, "u", m.updated);
            x.append("</item>");
        }
        return x.append("</person></root>").toString();
    }

    private static void tag(StringBuilder x, String name, String value) {
        x.append('<').append(name).append('>').append(escape(n(value))).append("</").append(name).append('>');
    }

    static String escape(String v) {
        // The & is replaced first so the entities added after it are not escaped again.
        // Apostrophes stay as they are, which XML allows in element text.
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
