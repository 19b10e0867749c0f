package GUI;

import java.awt.Component;
import java.awt.Cursor;

/**
 * MenuPin: switches the cursor of the component it holds between wait and default.
 */
public class MenuPin
{
	public Component component;

	public MenuPin(Component c)
	{
		component = c;
	}

	public void WaitCursor()
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void DefaultCursor()
	{
		component.setCursor(Cursor.getDefaultCursor());
	}
}
