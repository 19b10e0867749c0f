/*
 * A Swing tree node whose display object is its title, carrying separate note text that starts
 * empty.
 */
package lwst;

import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

public class Note extends DefaultMutableTreeNode implements Serializable
{

public String title;
public String note;


public Note
	(
	String title
	)
{
	super (title);
	
	this.title    = title;
	this.note     = "";
}

}
