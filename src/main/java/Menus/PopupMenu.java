package Menus;

import javax.swing.JPopupMenu;

/**
 * PopupMenu: the application's popup menu type (TableVariables holds one and uses it as a JPopupMenu).
 */
public class PopupMenu extends JPopupMenu
{
	// nothing beyond JPopupMenu is used
}
