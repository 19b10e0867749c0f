/*
 * Bundles three table objects made together in the constructor, where the first two share one
 * column count.
 */
package lwst;

import java.io.Serializable;

public class WSTableDefaults implements Serializable {
	BasicTableData btd;
	TableColumnParameters cp;
	TableDisplayState ds;
	
	public WSTableDefaults(int numcols) {
		super();
		btd=new BasicTableData(numcols);
		cp=new TableColumnParameters(numcols);
		ds=new TableDisplayState();
	}	
	
}
