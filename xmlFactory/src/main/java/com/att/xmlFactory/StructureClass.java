package com.att.xmlFactory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * <p>Base class for XML element classes that hold child nodes.</p>
 * <p>Children are kept by class name, either as a single object or,
 * where {@link #isVector(RootClass)} says so, in a Vector.</p>
 */

public abstract class StructureClass extends RootClass implements java.io.Serializable {
    private static final String SCCSID = "@(#)StructureClass.java\t62.1.1.1";

    protected HashMap nodes = new HashMap();

    /**
     * Returns the values of all the children (nodes) 
     * of this RootClass object.
     *
     * @return a Vector collection of objects.
     */

    public final Vector classList() {

        Vector sortedNodes = nodeNames();

        Vector retObjs = new Vector();
        Enumeration keys = sortedNodes.elements();
        while ( keys.hasMoreElements() ) {
            String type = (String)keys.nextElement();
            Object obj = nodes.get(type);

            if (obj != null) {
                if (obj instanceof Vector) {
                    retObjs.addAll((Vector)obj);
                }
                else {
                    retObjs.add(obj);
                }

            }

        }

        return retObjs;
    }



    /**
     * Return a list of the names of all the classes this class contains.
     */
    protected abstract Vector nodeNames();


    /**
     * Adds the new object to the map
     *
     * @param newItem RootClass object for new node 
     */
    public final void nodeAdd(RootClass newItem) {
        String name = newItem.getClass().getName();
        if (isVector(newItem)) {
            Vector temp = (Vector )nodes.get(name);

            if (temp == null) {
                temp = new Vector();
                nodes.put(name, temp);
            }
            temp.add(newItem);
        }
        else {
            nodes.put(name, newItem);
        }
    }



    /**
     * Returns true if the object goes into vector.
     */
    protected abstract boolean isVector(RootClass elem);


    /**
     * Removes the nodeName element from the class
     */
    protected final void nodeRemove(String name) {

        nodes.remove(name);

    }


    /**
     * Retrieves the nodeName element contained within the classes.
     *
     * @param name node name
     * @return object or null if none
     */
    protected final Object nodeValue(String name) {

        return nodes.get(name);

    }


}
