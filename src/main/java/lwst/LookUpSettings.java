package lwst;

import java.awt.Point;
import java.io.Serializable;

public class LookUpSettings implements Serializable 
{
	public String	filename = ""; // File to load Lookup when loading this Table 
	public Point	viewPosition;
	public int		sliderPosition;
}
