// Stand-in for the platform's DcxmlSerializer: annotated objects to and from XML (JDK DOM); an object is an element named by its type tag.
package kd.bos.dataentity.serialization;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Layout: an object is {@code <TypeName><Prop>value</Prop>...</TypeName>}. A property holding an object wraps
 * its element; lists and untyped maps are marked t="list" / t="map" (list items that are not objects are
 * {@code <Item>}, map keys that are not XML names are {@code <Entry key="...">}); non-text scalars carry
 * t="b" (boolean), "i" (int), "l" (long), "d" (decimal) or "f" (double).
 */
public class DcxmlSerializer extends DcSerializer {
    public DcxmlSerializer(DcBinder binder) {
        super(binder);
    }

    @Override
    public String serializeToString(Object entity, Object base) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(writeObject(doc, toTree(entity, base)));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException("xml serialization failed", e);
        }
    }

    @Override
    public Object deserializeFromString(String text, Object entity) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            Element root = b.parse(new InputSource(new StringReader(text))).getDocumentElement();
            return fromTree(readObject(root), entity, binder.getDefaultRootType());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("xml deserialization failed", e);
        }
    }

    private Element writeObject(Document doc, Map<String, Object> tree) {
        return writeEntries(doc, doc.createElement(String.valueOf(tree.get(TYPE_KEY))), tree);
    }

    /** One child element per entry with a value; the type tag is left out. */
    private Element writeEntries(Document doc, Element el, Map<String, Object> map) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!TYPE_KEY.equals(e.getKey()) && e.getValue() != null) {
                el.appendChild(writeValue(doc, childElement(doc, e.getKey()), e.getValue()));
            }
        }
        return el;
    }

    private static boolean isObject(Object value) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(TYPE_KEY);
    }

    @SuppressWarnings("unchecked")
    private Element writeValue(Document doc, Element el, Object value) {
        if (isObject(value)) {
            el.appendChild(writeObject(doc, (Map<String, Object>) value));
        } else if (value instanceof Map) {
            el.setAttribute("t", "map");
            writeEntries(doc, el, (Map<String, Object>) value);
        } else if (value instanceof List) {
            el.setAttribute("t", "list");
            for (Object item : (List<Object>) value) {
                if (isObject(item)) {
                    el.appendChild(writeObject(doc, (Map<String, Object>) item));
                } else if (item != null) {
                    el.appendChild(writeValue(doc, doc.createElement("Item"), item));
                }
            }
        } else {
            String t = value instanceof Boolean ? "b" : value instanceof Integer ? "i" : value instanceof Long ? "l"
                    : value instanceof BigDecimal ? "d" : value instanceof Double || value instanceof Float ? "f" : null;
            if (t != null) {
                el.setAttribute("t", t);
            }
            el.setTextContent(String.valueOf(value));
        }
        return el;
    }

    private static Element childElement(Document doc, String key) {
        if (key.matches("[A-Za-z_][A-Za-z0-9_.\\-]*") && !key.toLowerCase().startsWith("xml")) {
            return doc.createElement(key);
        }
        Element el = doc.createElement("Entry");
        el.setAttribute("key", key);
        return el;
    }

    private Map<String, Object> readObject(Element el) {
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put(TYPE_KEY, el.getTagName());
        return readEntries(el, tree);
    }

    private Map<String, Object> readEntries(Element el, Map<String, Object> map) {
        for (Element child : children(el)) {
            map.put(keyOf(child), readValue(child));
        }
        return map;
    }

    private Object readValue(Element el) {
        String t = el.getAttribute("t");
        List<Element> children = children(el);
        if ("map".equals(t)) {
            return readEntries(el, new LinkedHashMap<String, Object>());
        }
        if ("list".equals(t)) {
            List<Object> list = new ArrayList<>();
            for (Element child : children) {
                list.add("Item".equals(child.getTagName()) ? readValue(child) : readObject(child));
            }
            return list;
        }
        if (!children.isEmpty()) {
            return readObject(children.get(0));
        }
        String text = el.getTextContent();
        switch (t) {
            case "b":
                return Boolean.valueOf(text);
            case "i":
                return Integer.valueOf(text);
            case "l":
                return Long.valueOf(text);
            case "d":
                return new BigDecimal(text);
            case "f":
                return Double.valueOf(text);
            default:
                return text;
        }
    }

    private static String keyOf(Element el) {
        return "Entry".equals(el.getTagName()) && el.hasAttribute("key") ? el.getAttribute("key") : el.getTagName();
    }

    private static List<Element> children(Element el) {
        List<Element> list = new ArrayList<>();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
