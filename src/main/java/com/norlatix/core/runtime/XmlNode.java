/*
 * Interface with no members; XmlElement.findAttributeNode returns this type.
 */
package com.norlatix.core.runtime;

public interface XmlNode {

}
