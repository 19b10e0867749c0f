package Menus;

import javax.swing.JPopupMenu;

/**
 * PopupMenu: the application's popup menu type.
 */
public class PopupMenu extends JPopupMenu
{
}
