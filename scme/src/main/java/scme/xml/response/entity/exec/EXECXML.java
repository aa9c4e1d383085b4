/*
 * Root of an EXECXML response holding single text children STDOUT, STDERR, FILE and EXITCODE.
 * Static tables give the StructureClass base the allowed child classes and the tag-to-class
 * mapping. Since multivalue is null, every child is single-valued. Each setter wraps a string in
 * its leaf node and adds it, each getter returns the trimmed leaf text or null when absent, and
 * each getleaf method returns the node itself. The create method builds the tree from an XML
 * string.
 */
package scme.xml.response.entity.exec;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.util.HashMap;
import java.util.Vector;

public final class EXECXML extends StructureClass implements java.io.Serializable {
	/**
	 * Fully qualified child class names. The same strings are the keys the getters pass to
	 * nodeValue, so a renamed class must be changed in both places.
	 */
	private static Vector nodenames = new Vector();
	private static HashMap multivalue = null;
	private static HashMap	nodetypes = new HashMap();
	private static final String TAG_NAME = "EXECXML";
	static {
		nodenames.add("scme.xml.response.entity.exec.STDOUT");
		nodenames.add("scme.xml.response.entity.exec.STDERR");
		nodenames.add("scme.xml.response.entity.exec.FILE");
		nodenames.add("scme.xml.response.entity.exec.EXITCODE");
		nodetypes.put("EXECXML","scme.xml.response.entity.exec.EXECXML");
		nodetypes.put("STDOUT","scme.xml.response.entity.exec.STDOUT");
		nodetypes.put("STDERR","scme.xml.response.entity.exec.STDERR");
		nodetypes.put("FILE","scme.xml.response.entity.exec.FILE");
		nodetypes.put("EXITCODE","scme.xml.response.entity.exec.EXITCODE");
	}
	public HashMap nodeTypes() {
		return nodetypes;
	}
	protected boolean isVector(RootClass node) {
		if ( multivalue != null && multivalue.containsKey( node.getClass().getName()))
	return true;
		return false;
	}
	protected Vector nodeNames() 
	{
		return nodenames;
	}
	public void setSTDOUT(String sval)
	{
		STDOUT node = new STDOUT(sval);
		nodeAdd(node);
	}
	public String getSTDOUT()
	{
		STDOUT node;
		node = (STDOUT) nodeValue("scme.xml.response.entity.exec.STDOUT" );
		if(node ==  null )
			return null;
		return node.getSTDOUT();
	}
	public STDOUT getleafSTDOUT() {
		return (STDOUT) nodeValue( "scme.xml.response.entity.exec.STDOUT" );
	}
	public void setSTDERR(String sval)
	{
		STDERR node = new STDERR(sval);
		nodeAdd(node);
	}
	public String getSTDERR()
	{
		STDERR node;
		node = (STDERR) nodeValue("scme.xml.response.entity.exec.STDERR" );
		if(node ==  null )
			return null;
		return node.getSTDERR();
	}
	public STDERR getleafSTDERR() {
		return (STDERR) nodeValue( "scme.xml.response.entity.exec.STDERR" );
	}
	public void setFILE(String sval)
	{
		FILE node = new FILE(sval);
		nodeAdd(node);
	}
	public String getFILE()
	{
		FILE node;
		node = (FILE) nodeValue("scme.xml.response.entity.exec.FILE" );
		if(node ==  null )
	return null;
		return node.getFILE();
	}
	public FILE getleafFILE() {
		return (FILE) nodeValue( "scme.xml.response.entity.exec.FILE" );
	}
	public void setEXITCODE(String sval)
	{
		EXITCODE node = new EXITCODE(sval);
		nodeAdd(node);
	}
	/**
	 * The exit code comes back as trimmed text, not a number, so callers convert it themselves.
	 * For example, " 0 " becomes "0".
	 */
	public String getEXITCODE()
	{
		EXITCODE node;
		node = (EXITCODE) nodeValue("scme.xml.response.entity.exec.EXITCODE" );
		if(node ==  null )
	return null;
		return node.getEXITCODE();
	}
	public EXITCODE getleafEXITCODE() {
		return (EXITCODE) nodeValue( "scme.xml.response.entity.exec.EXITCODE" );
	}
	public String xmlTagName() {
		return TAG_NAME;
	}
	/**
	 * The package name given to ObjFactory is this package. The cast throws ClassCastException
	 * when the parsed root object is not an EXECXML.
	 */
	public static EXECXML create( String xmlbuffer, boolean validate_flag )
	throws Exception
	{
		ObjFactory of = new ObjFactory(xmlbuffer.toString(), "scme.xml.response.entity.exec" );
		of.setValidation(validate_flag);
		of.setRootElementTypes(nodetypes);
		EXECXML rootnode = (EXECXML) of.getRootObj();
		return rootnode;
	}
}
