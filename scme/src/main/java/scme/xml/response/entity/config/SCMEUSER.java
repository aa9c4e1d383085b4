/*
 * Root of a user config response that holds any number of DATA children and an optional ERROR text
 * child. The DATA class name is a key in multivalue, so isVector reports DATA children as
 * repeating. DATA is therefore read back as a Vector, while ERROR is read as a single node. The
 * create method parses an XML string into this tree.
 */
package scme.xml.response.entity.config;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class SCMEUSER extends StructureClass implements java.io.Serializable {
	private static Vector	nodenames	= new Vector();
	/**
	 * Keys must be fully qualified names, because isVector looks them up with
	 * getClass().getName(). Only the keys are checked, not the values.
	 */
	private static HashMap	multivalue	= new HashMap();
	private static HashMap	nodetypes	= new HashMap();
	private static final String TAG_NAME = "SCMEUSER";
	static {
		nodenames.add("scme.xml.response.entity.config.DATA");
		nodenames.add("scme.xml.response.entity.config.ERROR");
		multivalue.put("scme.xml.response.entity.config.DATA","");
		nodetypes.put("SCMEUSER","scme.xml.response.entity.config.SCMEUSER");
		nodetypes.put("DATA","scme.xml.response.entity.config.DATA");
		nodetypes.put("ERROR","scme.xml.response.entity.config.ERROR");
	}
	public HashMap nodeTypes() {
		return nodetypes;
	}
	protected boolean isVector(RootClass node) {
		if ( multivalue != null && multivalue.containsKey( node.getClass().getName()))
			return true;
		return false;
	}
	protected Vector nodeNames() {
		return nodenames;
	}
	public void addDATA(DATA val) {
		nodeAdd(val);
	}
	/**
	 * Never returns null. With no DATA children a fresh empty Vector is returned, and adding to
	 * that Vector does not change this node.
	 */
	public Vector getDATA() {
		Vector v = (Vector) nodeValue("scme.xml.response.entity.config.DATA" );
		if ( v == null )
			v = new Vector();
		return v;
	}
	/**
	 * Replaces all DATA children, removing the old ones first. A null list or a non-DATA element
	 * therefore throws after the removal, leaving only the elements added up to that point.
	 */
	public void setDATA(Vector node_list) {
		nodeRemove( "scme.xml.response.entity.config.DATA" );
		Enumeration en = node_list.elements();
		while ( en.hasMoreElements() ) {
			Object n = en.nextElement();
			addDATA((DATA)n);
		}
	}
	public void setERROR(String sval) {
		ERROR node = new ERROR(sval);
		nodeAdd(node);
	}
	public String getERROR() {
		ERROR node;
		node = (ERROR) nodeValue( "scme.xml.response.entity.config.ERROR" );
		if(node ==  null )
			return null;
		return node.getERROR();
	}
	public ERROR getleafERROR() {
		return (ERROR) nodeValue( "scme.xml.response.entity.config.ERROR" );
	}
	public String xmlTagName() {
		return TAG_NAME;
	}
	public static SCMEUSER create( String xmlbuffer, boolean validate_flag )
	throws Exception
	{
		ObjFactory of = new ObjFactory(xmlbuffer.toString(), "scme.xml.response.entity.config" );
		of.setValidation(validate_flag);
		of.setRootElementTypes(nodetypes);
		SCMEUSER rootnode = (SCMEUSER) of.getRootObj();
		return rootnode;
	}
}
