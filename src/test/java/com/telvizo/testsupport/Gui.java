package com.telvizo.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.telvizo.cgh.application.framework.CGHUIManager;

/** Finds the program's windows and components and works them as a user would, on the event thread. */
public final class Gui {

	private static final long WAIT_MS = 15000;

	private Gui() {
	}

	/** The main window that the dialogs open over. */
	public static JFrame mainFrame() {
		return onEdt(() -> {
			if (CGHUIManager.frame == null) {
				CGHUIManager.frame = new JFrame("CGH");
				CGHUIManager.frame.setSize(1280, 800);
			}
			return CGHUIManager.frame;
		});
	}

	/** Runs on the event thread without waiting, as a click that opens a modal dialog does. */
	public static void later(Runnable action) {
		SwingUtilities.invokeLater(action);
	}

	public static <T> T onEdt(Callable<T> action) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return action.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		List<T> result = new ArrayList<T>();
		List<Exception> failure = new ArrayList<Exception>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.add(action.call());
				} catch (Exception e) {
					failure.add(e);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (!failure.isEmpty()) {
			throw new IllegalStateException(failure.get(0));
		}
		return result.get(0);
	}

	public static void run(Runnable action) {
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	/** Waits for a shown dialog with that title. */
	public static Dialog dialog(String title) {
		return waitFor("dialog " + title, () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
					return (Dialog) window;
				}
			}
			return null;
		});
	}

	/** Waits for a shown option pane whose message holds the text, presses its button and gives its message. */
	public static String answer(String messagePart, String button) {
		JOptionPane pane = optionPane(messagePart);
		click(pane, button);
		return String.valueOf(pane.getMessage());
	}

	/** Types the text into the shown input question that holds messagePart, and presses OK. */
	public static void input(String messagePart, String text) {
		JOptionPane pane = optionPane(messagePart);
		run(() -> find(pane, JTextField.class, f -> true).setText(text));
		click(pane, "OK");
	}

	/** Closes the window with its title bar's X. */
	public static void closeWindow(Window window) {
		later(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	public static void waitClosed(Window window) {
		waitFor("closing of " + window.getName(), () -> window.isShowing() ? null : window);
	}

	/** The first component of the type in the container that the test accepts, or null. */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The items of the list at that place, in the order the container holds its lists. */
	public static List<String> listItems(Container container, int index) {
		return onEdt(() -> {
			List<JList<?>> lists = new ArrayList<JList<?>>();
			find(container, JList.class, l -> !lists.add(l));
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < lists.get(index).getModel().getSize(); i++) {
				items.add(String.valueOf(lists.get(index).getModel().getElementAt(i)));
			}
			return items;
		});
	}

	/** Selects the item in the list that holds it. */
	public static void selectInList(Container container, String item) {
		run(() -> find(container, JList.class, l -> {
			for (int i = 0; i < l.getModel().getSize(); i++) {
				if (item.equals(l.getModel().getElementAt(i))) {
					l.setSelectedIndex(i);
					return true;
				}
			}
			return false;
		}));
	}

	public static AbstractButton button(Container container, String text) {
		return onEdt(() -> find(container, AbstractButton.class, b -> text.equals(b.getText().trim()) && b.isShowing()));
	}

	public static void click(Container container, String text) {
		AbstractButton button = button(container, text);
		if (button == null) {
			throw new AssertionError("No button " + text);
		}
		later(button::doClick);
	}

	/** Types the text into the field, ending with a key release as typing does. */
	public static void type(JTextComponent field, String text) {
		run(() -> {
			field.setText(text);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/** Presses and releases Escape in the component, as the keyboard does where it has the focus. */
	public static void pressEscape(Component component) {
		for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
			run(() -> component.dispatchEvent(new KeyEvent(component, id, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE,
					KeyEvent.CHAR_UNDEFINED)));
		}
	}

	/** A click of the mouse on the component. */
	public static void mouseClick(Component component, int clickCount) {
		run(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				MouseEvent.BUTTON1_DOWN_MASK, 5, 5, clickCount, false, MouseEvent.BUTTON1)));
	}

	/** Signs the pending action electronically with the password. */
	public static void sign(String password) {
		Dialog signature = dialog("Electronic Signature");
		run(() -> find(signature, JPasswordField.class, f -> true).setText(password));
		click(signature, "OK");
	}

	/** Closes every dialog still shown, so the next test starts with the main window alone. */
	public static void closeDialogs() {
		run(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof Dialog) {
					window.dispose();
				}
			}
		});
	}

	/** Waits until the condition, checked on the event thread, holds. */
	public static void waitUntil(Callable<Boolean> condition) {
		waitFor("a condition", () -> condition.call() ? Boolean.TRUE : null);
	}

	private static JOptionPane optionPane(String messagePart) {
		return waitFor("message " + messagePart, () -> {
			for (Window window : Window.getWindows()) {
				JOptionPane found = window.isShowing() ? find(window, JOptionPane.class,
						p -> String.valueOf(p.getMessage()).contains(messagePart)) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		});
	}

	private static <T> T waitFor(String what, Callable<T> probe) {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			T found = onEdt(probe);
			if (found != null) {
				return found;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("Timed out waiting for " + what);
	}
}
