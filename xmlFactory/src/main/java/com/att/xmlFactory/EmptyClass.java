package com.att.xmlFactory;

import java.io.Serializable;

/** Structure element without children, written as an empty element tag.
 */
abstract public class EmptyClass extends StructureClass implements Serializable{

    public EmptyClass() {
    }
}
