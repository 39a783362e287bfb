// Stand-in for the device-access library's XML document helper; a plain value type here.
package hmi.dom.base;

public class XmlJavaDocHelper {
}
