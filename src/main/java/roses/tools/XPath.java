package roses.tools;

import org.apache.log4j.Logger;

import roses.constants.Constants;

/**
 * Tracks the current element path as names joined by '/', with no leading slash, e.g. 'a/b/c'.
 * Element names must not contain '/', because the methods split on it.
 */
public class XPath {

	private static final Logger LOG = Constants.LOG;

    private String xPath = "";

    private int elementCount = 0;

    private String parentElement = "";

    private String currentElement = "";

    public XPath() {
    }

    public void addElement(String element) {

        // No separator goes before the first element, so the path never starts with '/'.
        if (elementCount != 0) {
            xPath += "/";
        }

        xPath += element;

        // update counter
        elementCount++;

        // update last/current element
        parentElement = currentElement;
        currentElement = element;
    }

    /**
     * @return the popped element
     */
    public String pop() {

        // The old path is split before it is shortened, because the new parent element is read
        // from it.
        String[] elements = xPath.split("/");

        xPath = getParentXPath();

        // update counter
        elementCount--;

        // update last/current element
        currentElement = parentElement;
        // For 'a/b/c' the count becomes 2, the current element becomes 'b' and the parent becomes
        // elements[0], 'a'. With one element left the parent is empty. At least one element is
        // expected to be present.
        if (elementCount >= 2) {
            parentElement = elements[elements.length - 3];
        } else {
            parentElement = "";
        }

        return elements[elements.length - 1];
    }

    /**
     * Checks if the desired element is the first element in current XPath
     * 
     * @param element desired element to be checked
     * @return true if the desired element is the first element in current XPath
     */
    public boolean isFirstElement(String element) {
        String[] elements = xPath.split("/");
        if (elements[0].equals(element)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the desired element is the last element in current XPath
     * 
     * @param element desired element to be checked
     * @return true if the desired element is the last element in current XPath
     */
    public boolean isLastElement(String element) {
        String[] elements = xPath.split("/");
        if (elements[elements.length - 1].equals(element)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first position of a desired element
     * 
     * @param element desired element to be checked
     * @return the first position of a desired element. And returns 0 if
     *         the desired element can not be found in the current xpath.
     */
    public int getFirstPosition(String element) {
        String[] elements = xPath.split("/");
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].equals(element)) {
                // Positions are 1-based, so 0 can mean not found.
                return (i + 1);
            }
        }
        return 0;
    }

    /**
     * Technical more an heuristic than an exact comparison..
     * 
     * @param xPath the XPath to be compared with the current XPath
     * @return true if the supplied XPath is the parent of the current XPath
     */
    public boolean isParentXPath(String xPath) {

        // A single-element path has parent "", so "" matches it.
        if (getParentXPath().equals(xPath)) {
            return true;
        }

        return false;
    }

    /**
     * @return true if the supplied XPath is one of the ancestor.
     */
    public boolean isAncestorXPath(String xPath) {

        // This is a plain string prefix test, so 'a/b' also matches 'a/bc' and the current path
        // itself.
        if (this.xPath.startsWith(xPath)) {
            return true;
        }

        return false;
    }
    
    /**
     * Checks if the supplied XPath is one of the ancestors of current XPath
     * 
     * @param xPaths array of XPaths
     * @return true if the supplied XPath is one of the ancestors
     */
    public boolean isAncestorXPath(String[] xPaths) {

        for (String xPath : xPaths) {
            if (this.xPath.startsWith(xPath)) {
                return true;
            }            
        }
        return false;
    }

    /**
     * @return the current xPath
     */
    public String getXPath() {
        return xPath;
    }

    /**
     * @return the parent xPath
     */
    public String getParentXPath() {
        if (xPath.lastIndexOf("/") != -1) {
            return xPath.substring(0, xPath.lastIndexOf("/"));
        }
        return "";
    }

    public boolean compareXPath(String xPath) {
        if (xPath != null && this.xPath.equals(xPath)) {
            return true;
        }
        return false;
    }

    public boolean compareXPath(String[] xPaths) {

        if (xPaths == null) {
            return false;
        }

        for (int i = 0; i < xPaths.length; i++) {
            // Null entries are skipped rather than matched.
            if (xPaths[i] != null && xPath.equals(xPaths[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return the number of element
     */
    public int getElementCount() {
        return elementCount;
    }

    /**
     * @return the parent element
     */
    public String getParentElement() {
        return parentElement;
    }

    /**
     * @return the current element
     */
    public String getCurrentElement() {
        return currentElement;
    }

    @Override
    public String toString() {
        return xPath;
    }
}
