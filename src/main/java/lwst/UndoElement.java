/*
 * Holds fields only, with no methods; each starts at its Java default of null, zero or false.
 */
package lwst;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class UndoElement
{
	Rectangle selection;
	Point viewPosition;
	int atLine, lineCt, undoType;
	double totals[];
	boolean insert, delete;
	Vector data;
	String tdFilename;
}
