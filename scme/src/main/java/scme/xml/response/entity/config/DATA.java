/*
 * Holds one DATA element of a config response, with PTSID, PRODUCT and GENERICS as single text
 * children. Static tables tell the StructureClass base which child classes it may hold and which
 * class each tag maps to. The create method parses an XML string into a DATA tree through
 * ObjFactory. The typed setters wrap a string in its leaf node, and the getters unwrap it.
 */
package scme.xml.response.entity.config;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.util.HashMap;
import java.util.Vector;

public final class DATA extends StructureClass implements java.io.Serializable {
	/**
	 * Fully qualified class names of the allowed children. The list is static, so every instance
	 * shares it, and it is filled once in the static block.
	 */
	private static Vector nodenames = new Vector();
	/**
	 * Nothing assigns this field, so isVector returns false for every child and each child is
	 * handled as single-valued.
	 */
	private static HashMap multivalue = null;
	/**
	 * Maps tag names to class names. The map includes DATA itself, so create can resolve the root
	 * tag.
	 */
	private static HashMap nodetypes = new HashMap();
	private static final String TAG_NAME = "DATA";
	static {
		nodenames.add("scme.xml.response.entity.config.PTSID");
		nodenames.add("scme.xml.response.entity.config.PRODUCT");
		nodenames.add("scme.xml.response.entity.config.GENERICS");
		nodetypes.put("DATA", "scme.xml.response.entity.config.DATA");
		nodetypes.put("PTSID", "scme.xml.response.entity.config.PTSID");
		nodetypes.put("PRODUCT", "scme.xml.response.entity.config.PRODUCT");
		nodetypes.put("GENERICS", "scme.xml.response.entity.config.GENERICS");
	}

	public HashMap nodeTypes() {
		return nodetypes;
	}

	protected boolean isVector(RootClass node) {
		if (multivalue != null
				&& multivalue.containsKey(node.getClass().getName()))
			return true;
		return false;
	}

	protected Vector nodeNames() {
		return nodenames;
	}

	public void setPTSID(String sval) {
		PTSID node = new PTSID(sval);
		nodeAdd(node);
	}

	/**
	 * Returns the trimmed PTSID text, or null when no PTSID child has been set or parsed.
	 */
	public String getPTSID() {
		PTSID node;
		node = (PTSID) nodeValue("scme.xml.response.entity.config.PTSID");
		if (node == null)
			return null;
		return node.getPTSID();
	}

	public PTSID getleafPTSID() {
		return (PTSID) nodeValue("scme.xml.response.entity.config.PTSID");
	}

	public void setPRODUCT(String sval) {
		PRODUCT node = new PRODUCT(sval);
		nodeAdd(node);
	}

	public String getPRODUCT() {
		PRODUCT node;
		node = (PRODUCT) nodeValue("scme.xml.response.entity.config.PRODUCT");
		if (node == null)
			return null;
		return node.getPRODUCT();
	}

	public PRODUCT getleafPRODUCT() {
		return (PRODUCT) nodeValue("scme.xml.response.entity.config.PRODUCT");
	}

	public void setGENERICS(String sval) {
		GENERICS node = new GENERICS(sval);
		nodeAdd(node);
	}

	public String getGENERICS() {
		GENERICS node;
		node = (GENERICS) nodeValue("scme.xml.response.entity.config.GENERICS");
		if (node == null)
			return null;
		return node.getGENERICS();
	}

	public GENERICS getleafGENERICS() {
		return (GENERICS) nodeValue("scme.xml.response.entity.config.GENERICS");
	}

	public String xmlTagName() {
		return TAG_NAME;
	}

	/**
	 * A null xmlbuffer throws NullPointerException. The cast throws ClassCastException when the
	 * factory's root object is not a DATA.
	 */
	public static DATA create(String xmlbuffer, boolean validate_flag)
			throws Exception {
		ObjFactory of = new ObjFactory(xmlbuffer.toString(),
				"scme.xml.response.entity.config");
		of.setValidation(validate_flag);
		of.setRootElementTypes(nodetypes);
		DATA rootnode = (DATA) of.getRootObj();
		return rootnode;
	}
}
