/*
 * Base node of the object tree that ObjFactory builds while parsing. It stores an element's
 * attributes in a lazily created Hashtable and its text in a single string. Its child hooks
 * (classList, nodeAdd, nodeTypes) do nothing or return null here; StructureClass overrides nodeAdd
 * and classList to keep real children. The toXML methods hand the node to DocFactory to serialize
 * it.
 */
package com.att.xmlFactory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>The RootClass object.</p>
 */

public class RootClass implements java.io.Serializable {
    private static final String SCCSID = "@(#)RootClass.java\t62.1.1.1";

    protected Hashtable AttrTable = null;
    protected String LData = null;
    protected String xml = null; 

    // Constructor
    public RootClass() {}

    // return containing classes
    public Vector classList(){
        return null;
    }
    // return tag name (if none, then empty string)
    public String xmlTagName() {
        return "";
    }


    // namespace
    public String nameSpace() { return ""; }
    public boolean nameSpaceRequired() { return false; }


    /**
     * Attributes
     */

    public final String allAttributes() {

        // With no attribute ever set this returns "{}"; otherwise it returns the Hashtable's own
        // toString form.
        if (AttrTable == null)
            return "{}";
        else
            return AttrTable.toString();

    }

    public final String attributeGet(String name) {
        if (AttrTable == null)
            return null;
        else
            return (String)AttrTable.get(name);
    }

    public final void attributeSet(String name, String value) {
        if (AttrTable == null)
            AttrTable = new Hashtable();

        // A Hashtable cannot hold a null value, so a null value removes the key instead of storing
        // it.
        if (value != null) {
            AttrTable.put(name, value);
        } else {
            AttrTable.remove(name);
        }
    }


    public final Hashtable attributes() {
        return AttrTable;
    }

    /**
     * Data string methods
     */

    // add an item to the data
    public final void dataAdd(String data) {
        // This replaces any earlier text rather than appending; ObjFactory.endElement passes in
        // the element's buffered text.
        LData = data;
    }

    public final String dataValue() {
        return LData;
    }

    public void nodeAdd(RootClass newItem){}

    /**
     * A null map makes ObjFactory derive the child class name from the package path and properties
     * instead of looking it up here.
     */
    public HashMap nodeTypes() {
        return null;
    }

    /**
     * Overloading toXML - return the object as xml string
     */
    public String toXML(){

        DocFactory dFactory =  new DocFactory(this, null);
        return dFactory.getDocString();
    }


    /**
     * toXML - return the object as xml string
     */
    public String toXML(String outputNameSpace) throws Exception {

        DocFactory dFactory = null;

        if (outputNameSpace == null)
            dFactory = new DocFactory(this);
        else
            dFactory = new DocFactory(this, outputNameSpace);

        return dFactory.getDocString();
    }

}
