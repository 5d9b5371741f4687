/*
 * Shows a modal login window and uses what the user enters to fill the name, domain and password
 * callbacks passed to handle. handle stores the callbacks and builds the panel once through
 * createUI, which calls the north, center and south builders. It then opens a new dialog and
 * starts filling the videos and news panes. The Login button or Enter runs okAction, which splits
 * the user name on a backslash, fills the callbacks, records the domain in the workspace, disposes
 * the dialog and records the connected user. Cancel, Escape or closing the window calls close,
 * which ends the JVM. PropertiesOrdered keeps the order in which the video links were read from
 * their file.
 */
package com.telvizo.auth.admin.ui.worker;

import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.Util;
import com.telvizo.labs.lsibeans.BrowserLauncher;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.PartialLineBorder;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class LoginCallBack_New implements CallbackHandler{

	private JDialog loginDialog;
	private JPanel loginPanel;
	/**
	 * Set by handle and read by okAction, which expects index 0 to be the domain NameCallback, 1
	 * the user NameCallback and 2 the PasswordCallback; any other types or order throw
	 * ClassCastException there.
	 */
	Callback[] callbacks;
	private JTextField txt_USERNAME;
	private JPasswordField txt_PASSWORD;
	/**
	 * A JComboBox on every platform but macOS and a JTextField on macOS; okAction casts it by the
	 * same Util.isMacOS test, so the two places must change together.
	 */
	private JComponent txt_DOMAIN;

	/**
	 * Shared by every header and social label: it opens the URL held in the clicked label's
	 * component name, so each label that uses it must have its link set through setName.
	 */
	private MouseListener labelMouseListener = null;

	/**
	 * Built in createCenterPanel and filled again on each handle call by load_VideoLinks.
	 */
	private CollapsiblePane videos ;
	/**
	 * Stays null unless CGHUtil.isEnabled_CytoGenomics() is true; every use is guarded by the same
	 * test.
	 */
	private CollapsiblePane newsUpdates = null;

	public void handle(Callback[] callbacks) throws IOException,
	UnsupportedCallbackException {

		this.callbacks = callbacks;
		// The panel is built only on the first call and reused, so the fields, their listeners and
		// the typed user name carry over into later calls.
		if(loginPanel ==null)
			loginPanel = createUI();

		// Because the panel is reused, the password typed in an earlier call is cleared here.
		if(txt_PASSWORD!=null)
			txt_PASSWORD.setText("");	 

		// Each call makes a fresh dialog and adds the same panel to it; the earlier dialog was
		// disposed by okAction.
		loginDialog = new JDialog();
		loginDialog.setUndecorated(CGHUtil.getProperty("LOGIN_UNDECORATED", true));
		loginDialog.setTitle("Contoso CytoDx - Login");
		loginDialog.setModal(true);
		loginDialog.setSize(1040, 530);
		loginDialog.add(loginPanel);
		loginDialog.setResizable(false);
		loginDialog.setLocationRelativeTo(null);

		loginDialog.addWindowListener(new WindowAdapter() {

			public void windowOpened(WindowEvent e) {
				loginDialog.toFront();
				loginDialog.requestFocus();
				loginDialog.requestFocusInWindow();
				// The user name is already filled with the OS login name, so focus goes to the
				// password; addNotify makes the field displayable before it asks for focus.
				txt_PASSWORD.addNotify();
				txt_PASSWORD.requestFocusInWindow();
				txt_PASSWORD.requestFocus();
			}

			// Closing the window goes through close, which exits the process rather than returning
			// from handle.
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		// Escape on key release, anywhere in the window, runs the same close as Cancel.
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		loginDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "CloseAction");
		loginDialog.getRootPane().getActionMap().put("CloseAction", new AbstractAction() {
			private static final long serialVersionUID = 2871751669355251894L;

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		if(txt_PASSWORD!=null){
			txt_PASSWORD.requestFocusInWindow();
			txt_PASSWORD.requestFocus();
		}

		loginDialog.setAlwaysOnTop(true);

		// Both loaders run while the dialog is still hidden; their results land on the event
		// thread, which the modal dialog keeps pumping once shown.
		load_VideoLinks(videos);

		if(CGHUtil.isEnabled_CytoGenomics()){
			// add news pane only for cyt genomi
			load_NewsUpdates(newsUpdates);
		}

		// The dialog is modal, so this call blocks until okAction disposes it; handle returns only
		// after the callbacks are filled, or never if close ends the JVM.
		loginDialog.setVisible(true); 

	}

	private  JPanel createUI(){	
		// Made before the builders run, since they attach it to their labels.
		labelMouseListener = new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				try {
					BrowserLauncher.openURL(((JLabel) e.getSource()).getName());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			public void mouseExited(MouseEvent e) { 
				((JLabel) e.getSource()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

			public void mouseEntered(MouseEvent e) {
				((JLabel) e.getSource()).setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
		};

		final JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(createNorthSidePanel(),BorderLayout.NORTH);
		northPanel.add(createCenterPanel(),BorderLayout.CENTER);
		northPanel.add(createSouthSidePanel(),BorderLayout.SOUTH) ;
		
		AgilentLafControl.get().setStyle(northPanel, ":bizlaf:Navigation");		
		northPanel.setOpaque(false);
		northPanel.repaint();
		return northPanel;
	}

	private JComponent createSouthSidePanel() {

		JPanel socialPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING,0,0));
		socialPanel.setOpaque(false);
		// Each icon keeps its link, which can be overridden by a CGHUtil property, in its
		// component name for labelMouseListener, and shows it as the tooltip.
		JLabel fb = new JLabel( new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/facebook.png")));
		fb.setName(CGHUtil.getProperty("FACEBOOK_LINK", "https://www.facebook.com/ContosoLabs/"));
		fb.setToolTipText(fb.getName());
		fb.addMouseListener(labelMouseListener);
		socialPanel.add(fb);

		JLabel tw = new JLabel( new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/twitter.png")));
		tw.setName(CGHUtil.getProperty("TWITTER_LINK", "https://twitter.com/ContosoLabs"));
		tw.setToolTipText(tw.getName());
		tw.addMouseListener(labelMouseListener);
		socialPanel.add(tw);

		JLabel linkedIn = new JLabel( new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/linkedin.png")));
		linkedIn.setName(CGHUtil.getProperty("LINKEDIN_LINK", "https://www.linkedin.com/showcase/contoso-labs"));
		linkedIn.setToolTipText(linkedIn.getName());
		linkedIn.addMouseListener(labelMouseListener);
		socialPanel.add(linkedIn);

		JLabel yt = new JLabel( new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/youtube.png")));
		yt.setName(CGHUtil.getProperty("YOUTUBE_LINK", "https://www.youtube.com/user/contoso"));
		yt.setToolTipText(yt.getName());
		yt.addMouseListener(labelMouseListener);
		socialPanel.add(yt);

		// Keeps the last icon 15 pixels from the panel's right edge.
		socialPanel.add(Box.createHorizontalStrut(15)) ;

		// The footer text depends on the same feature test that decides whether the social links
		// are shown.
		JLabel footerLabel;
		if(CGHUtil.isEnabled_CytoGenomics())
			footerLabel= new JLabel("For Research Use Only. Not for use in diagnostic procedures.");
		else
			footerLabel= new JLabel(CGHMessages.getMessage(32261));

		footerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		footerLabel.setForeground(Color.DARK_GRAY);	
		footerLabel.setFont(footerLabel.getFont().deriveFont(Font.ITALIC, 14f));
		footerLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 15, 10));

		@SuppressWarnings("serial")
		JPanel panel = new JPanel(new BorderLayout()){
			// Paints MainMenuTabs.PANEL_IMAGE_HEADER stretched to the panel's full size as the
			// background; if it is null, nothing is drawn behind the children.
			public void paintComponent(Graphics g) {
				if(MainMenuTabs.PANEL_IMAGE_HEADER!=null)
					g.drawImage(MainMenuTabs.PANEL_IMAGE_HEADER, 0, 0, getWidth(), getHeight(), this);	
			}			
		};
		panel.setOpaque(false);
		panel.add(footerLabel,BorderLayout.CENTER);

		if(CGHUtil.isEnabled_CytoGenomics()) 
			panel.add(socialPanel,BorderLayout.EAST);

		// When CGHUtil reports a non-released build, a red notice fills the west side of the
		// footer.
		if(CGHUtil.isNotaReleasedVersion()){	
			JLabel notareleasedVersionLabel= new JLabel("     Not a released version");
			notareleasedVersionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			notareleasedVersionLabel.setForeground(Color.red);	
			notareleasedVersionLabel.setFont(notareleasedVersionLabel.getFont().deriveFont(Font.ITALIC, 14f));
			panel.add(notareleasedVersionLabel,BorderLayout.WEST);
		}

		return panel;
	}

	private JComponent createNorthSidePanel(){

		JLabel boxArtLabel = new JLabel( new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/cytogenomics-logo.png")));
		JLabel agilLabel = new JLabel( new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/Aglient-Sign-Lockup.png")));
		// Like the social icons, the link lives in the component name so the shared listener can
		// open it.
		agilLabel.setName(CGHUtil.getProperty("AGILENT_TECH_LINK", "http://www.contoso.example/"));
		agilLabel.setToolTipText(agilLabel.getName());
		agilLabel.addMouseListener(labelMouseListener);

		JLabel genomicLabel = new JLabel( new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/Genomics-Sign-Lockup.png")));
		genomicLabel.setName(CGHUtil.getProperty("GENOMICS_LINK", "https://www.contoso.example/en/solutions/genomics-applications-solutions"));
		genomicLabel.setToolTipText(genomicLabel.getName());
		genomicLabel.addMouseListener(labelMouseListener);
		genomicLabel.setBorder( new PartialLineBorder(new Color(202,200,203), 1, 8));

		@SuppressWarnings("serial")
		JPanel northPanel = new JPanel(new GridBagLayout()){
			public void paintComponent(Graphics g) {
				if(MainMenuTabs.PANEL_IMAGE_HEADER!=null)
					g.drawImage(MainMenuTabs.PANEL_IMAGE_HEADER, 0, 0, getWidth(), getHeight(), this);	
			}			
		};
		northPanel.setOpaque(false);
		northPanel.add(boxArtLabel, new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST , GridBagConstraints.NONE, new Insets(15, 15, 10, 2), 0, 0));
		// The strut shares cell 0,0 with the logo and takes all the extra width (weightx 1),
		// pushing the two linked labels in columns 2 and 3 to the right edge.
		northPanel.add(Box.createHorizontalStrut(200),new GridBagConstraints(0, 0, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)); 
		northPanel.add(agilLabel, new GridBagConstraints(2, 0, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 2, 10, 2), 0, 0));  
		northPanel.add(genomicLabel, new GridBagConstraints(3, 0, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));  
		northPanel.setBorder(new PartialLineBorder(new Color(202,200,203), 1, 2));

		return northPanel;
	}


	private JComponent createCenterPanel() {

		JLabel bannerLabel = new JLabel( new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/main-banner-text.png")));
		final ImageIcon loadingIcon = new ImageIcon(ImageResource.class.getResource("wait.gif"));
		// Not collapsible, so it only serves as a titled frame around the sign-in form.
		final CollapsiblePane signInPane=new CollapsiblePane("Sign In");
		AgilentLafControl.get().setStyle(signInPane, ":agilentlaf:LightTitled");
		signInPane.setCollapsible(false);
		signInPane.add(getSignInPanel());

		videos = new CollapsiblePane("Featured Videos");
		AgilentLafControl.get().setStyle(videos, ":agilentlaf:LightTitled");
		videos.setCollapsible(false);
		// This waiting label stays until load_VideoLinks replaces the pane's contents; if the
		// links file cannot be read, it remains.
		videos.add(new JLabel("Loading demo videos...",loadingIcon,JLabel.CENTER));

		if(CGHUtil.isEnabled_CytoGenomics()){
			newsUpdates = new CollapsiblePane("CytoDx News and Updates");
			AgilentLafControl.get().setStyle(newsUpdates, ":agilentlaf:LightTitled");
			newsUpdates.setCollapsible(false);
			newsUpdates.add(new JLabel("Loading latest news from Contoso....",loadingIcon,JLabel.CENTER));

		}

		final JPanel topPanel= new JPanel(new GridBagLayout());
		topPanel.setOpaque(false);
		topPanel.add(bannerLabel, new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHWEST , GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		topPanel.add(signInPane, new GridBagConstraints(1, 0, 1, 1, 1d, 0d, GridBagConstraints.CENTER , GridBagConstraints.BOTH,new Insets(5, 5 , 0, 10), 0, 0));

		final JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setOpaque(false);
		// With the news pane present, news gets 65% of the extra width and videos 35%; without it,
		// videos take the whole row.
		if(CGHUtil.isEnabled_CytoGenomics())
			centerPanel.add(newsUpdates, new GridBagConstraints(0, 0, 1, 1, .65d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,10,5,0), 0, 0));
		centerPanel.add(videos, new GridBagConstraints(1, 0, 1, 1, .35d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,10), 0, 0));

		final JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(topPanel,BorderLayout.NORTH);
		panel.add(centerPanel,BorderLayout.CENTER);
		return panel;
	}

	private JComponent[] get_Domain_Component() {

		JLabel domain_LABEL = new JLabel(CGHMessages.getMessage("DOMAIN"));
		CGHPanel.setComponentProperties(domain_LABEL, 1);

		// Outside macOS the domain is picked from AuthUtility.getDomainList(); on macOS it is
		// typed in.
		if(!Util.isMacOS){
			txt_DOMAIN = new JComboBox<String>(AuthUtility.getDomainList());
		}else{
			String domainText = "";
			// Reads txt_USERNAME, so this must run after get_UserName_Component; the domain
			// defaults to the local host name unless the name already carries a backslash domain
			// prefix.
			if(!txt_USERNAME.getText().contains("\\"))
				domainText = CGHUtil.getLocalHostName();

			txt_DOMAIN = new JTextField(domainText); 
			// Enter in the domain field submits like the Login button, matching the password
			// field.
			txt_DOMAIN.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
			txt_DOMAIN.getActionMap().put("ENTER",new AbstractAction() {
				private static final long serialVersionUID = -3270269330107356024L;

				@Override
				public void actionPerformed(ActionEvent e) {
					okAction();
				}
			});
		}
		txt_DOMAIN.setPreferredSize(new Dimension(80, 30));	

		AgilentLafControl.get().setStyle(domain_LABEL, ":agilentlaf:LargeBold");

		return new JComponent[] { domain_LABEL, txt_DOMAIN };
	}

	private JComponent[] get_Password_Component() {
		JLabel password_LABEL = new JLabel(CGHMessages.getMessage("PASSWORD"));
		AgilentLafControl.get().setStyle(password_LABEL, ":agilentlaf:LargeBold");

		// Rebuilt only when createUI runs, so handle's focus and clearing code always work on this
		// one instance.
		txt_PASSWORD = new JPasswordField(18);
		CGHPanel.setComponentProperties(txt_PASSWORD, 1);
		txt_PASSWORD.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
		txt_PASSWORD.getActionMap().put("ENTER",new AbstractAction() {
			private static final long serialVersionUID = -3270269330107356024L;

			@Override
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		txt_PASSWORD.setPreferredSize(new Dimension(80, 28));	

		return new JComponent[] { password_LABEL, txt_PASSWORD };
	}

	private JComponent[] get_UserName_Component() {
		JLabel userName_LABEL = new JLabel(CGHMessages.getMessage("USERNAME"));
		AgilentLafControl.get().setStyle(userName_LABEL, ":agilentlaf:LargeBold");

		txt_USERNAME = new JTextField(18);
		CGHPanel.setComponentProperties(txt_USERNAME, 1);
		// Starts with the OS login name, lowercased, so most users only type a password.
		txt_USERNAME.setText(System.getProperty("user.name").toLowerCase());
		txt_USERNAME.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if(txt_USERNAME.getText().contains("\\")) 
					txt_DOMAIN.setEnabled(false);
				else 
					txt_DOMAIN.setEnabled(true);
			}
		});
		txt_USERNAME.setPreferredSize(new Dimension(80, 28));

		return new JComponent[] { userName_LABEL, txt_USERNAME };
	}

	private JPanel getSignInPanel() {
		// Array order matters: user name first, because get_Domain_Component reads txt_USERNAME,
		// and the key listener set up there needs txt_DOMAIN to exist before any key is released.
		JComponent[] cmp[] = { get_UserName_Component(), get_Password_Component(), get_Domain_Component() };

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		panel.add(cmp[0][0], new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(35, 10, 0, 0), 0, 0));
		panel.add(cmp[0][1], new GridBagConstraints(1, 0, 2, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(35, 10, 0, 10), 0, 0));

		panel.add(cmp[1][0], new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 10, 0, 0), 0, 0));
		panel.add(cmp[1][1], new GridBagConstraints(1, 1, 2, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 10, 0, 10), 0, 0));

		panel.add(cmp[2][0], new GridBagConstraints(0, 2, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 10, 0, 0), 0, 0));
		panel.add(cmp[2][1], new GridBagConstraints(1, 2, 2, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 10, 0, 10), 0, 0));

		final JButton buttonOK = new JButton("Login");
		buttonOK.setMnemonic(KeyEvent.VK_L);
		// Login and Cancel share row 3, in columns 1 and 2 under the wide fields.
		panel.add(buttonOK, new GridBagConstraints(1, 3, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(35, 0, 5, 5), 0, 0));

		final JButton buttonCancel = new JButton(CGHMessages.getMessage(5123));
		buttonCancel.setMnemonic(KeyEvent.VK_C);
		panel.add(buttonCancel, new GridBagConstraints(2, 3, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(35, 0, 5, 10), 0, 0));

		// One listener serves both buttons and tells them apart by event source.
		ActionListener signActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				if (ae.getSource().equals(buttonOK))
					okAction();
				else if (ae.getSource().equals(buttonCancel)) {
					close();
				}
			}
		}; 	

		buttonOK.addActionListener(signActionListener);
		buttonCancel.addActionListener(signActionListener);

		return panel;
	}

	/**
	 * Exits with status 1, so cancelling the login ends the whole application instead of returning
	 * from handle.
	 */
	public void close() {
		loginDialog.dispose();
		Runtime.getRuntime().exit(1) ;
	}

	/**
	 * Fills the callbacks from the form, then disposes the dialog, which lets handle return.
	 */
	public void okAction() {
		WorkSpace workspace = WorkSpace.getInstance();

		NameCallback nameDomain = (NameCallback) callbacks[0];
		NameCallback nameCallback = (NameCallback) callbacks[1];
		PasswordCallback pc = (PasswordCallback) callbacks[2];
		String userName = this.txt_USERNAME.getText();

		if(userName == null)
			userName ="";

		// StringTokenizer drops empty tokens. For example, LAB\jdoe gives [LAB, jdoe], jdoe gives
		// [jdoe], \jdoe gives [jdoe], and an empty name gives an empty list.
		StringTokenizer st = new StringTokenizer(userName, "\\");
		ArrayList<String> list = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}

		// With one token the whole field text is used as the name, so \jdoe is passed as \jdoe,
		// and the domain comes from the domain component.
		if(list.size()==1){
			nameCallback.setName(userName);
			pc.setPassword(txt_PASSWORD.getPassword());

			if(!Util.isMacOS){
				String domainName = ((JComboBox) txt_DOMAIN).getSelectedItem().toString();
				nameDomain.setName(domainName);
				workspace.set(CytoWorkspaceKeys.AUTH_DOMAIN_NAME, domainName);
			}else{
				String domainName = ((JTextField)txt_DOMAIN).getText();
				nameDomain.setName(domainName);
				workspace.set(CytoWorkspaceKeys.AUTH_DOMAIN_NAME, domainName);
			}
		}else if(list.size()==2){
			// With two tokens the first is the domain and the second the user, and the domain
			// component is ignored. With zero or three or more tokens, none of the callbacks is
			// filled, but the dialog is still closed below.
			nameCallback.setName(list.get(1));
			pc.setPassword(txt_PASSWORD.getPassword());
			nameDomain.setName(list.get(0));
			workspace.set(CytoWorkspaceKeys.AUTH_DOMAIN_NAME, list.get(0));
		}
		// Disposing ends the modal wait in handle.
		loginDialog.dispose();
		// The connected user is recorded under the raw field text, domain prefix included, with
		// the current time, and only when a machine name is found.
		String machineName = CytoUtil.getLocalMachineName() ;
		if (machineName != null && userName != null) {
			long time=new Date().getTime();		
			try {
				PersistenceManager
						.getReference()
						.setValue("Users", machineName,
								"ADD_CONNECTED_USERS", userName,
								new Timestamp(time));
			} catch (CGHException e) {
				// A CGHException from the store is printed and the login goes on.
				System.out
				.println(
						"User already seems to be logged in. "
								+ machineName + "|" + userName
								+ " :: " + e.getMessage());
			}
		}
	}

	// Properties that enumerate their keys in insertion order
	public static class PropertiesOrdered extends Properties {

		private static final long serialVersionUID = 1L;
		/**
		 * Keys in the order they were last put; this is what propertyNames returns.
		 */
		private Vector _names = new Vector();

		public Enumeration propertyNames() {
			return _names.elements();
		}

		/**
		 * A key put again moves to the end. Properties.load stores each entry through put, so with
		 * a file holding a, b and then a again, the order becomes b, a.
		 */
		public Object put(Object key, Object value) {
			if (_names.contains(key))
				_names.remove(key);
			_names.add(key);

			return super.put(key, value);
		}

		/**
		 * Keeps the key list in step with the table.
		 */
		public Object remove(Object key) {
			_names.remove(key);

			return (super.remove(key));
		}

		/**
		 * Folds the key order into the table's hash, so it agrees with equals below.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + Objects.hash(_names);
			return result;
		}

		/**
		 * Two instances are equal only when their entries and their key order both match.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!super.equals(obj))
				return false;
			if (getClass() != obj.getClass())
				return false;
			PropertiesOrdered other = (PropertiesOrdered) obj;
			return Objects.equals(_names, other._names);
		}

	}

	/**
	 * Builds one hyperlink button per entry of config/help_videos.properties, a path relative to
	 * the working directory. Each key is passed to CGHMessages.getCYTOMessage for the button text
	 * and each value is the URL; the buttons keep file order.
	 */
	private void load_VideoLinks(final CollapsiblePane videos) {
		try {
			// The file is read and the pane rebuilt on the event thread, since Swing components
			// must be changed there.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					FileInputStream in = null;
					try {
						final MouseAdapter linksListener = new MouseAdapter() {

							// The button's URL is kept in its tooltip, so clicking opens the
							// tooltip text.
							public void mouseClicked(MouseEvent e) {
								JideButton linkButton = (JideButton) e.getSource();
								try {
									BrowserLauncher.openURL(linkButton.getToolTipText());
								} catch (IOException e1) {
									e1.printStackTrace();
								}

							}
						};

						in = new FileInputStream("config/help_videos.properties");
						// PropertiesOrdered is used instead of plain Properties so the links
						// appear in file order.
						PropertiesOrdered p = new PropertiesOrdered ();
						p.load(in);

						ImageIcon buttonArrowBRightIcon = new ImageIcon(ImageResource.class.getResource("jideIcons/ButtonArrowBRight-16x16.png"));
						GridBagConstraints gbc_link = new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.WEST , GridBagConstraints.NONE, new Insets(2, 5, 0, 5), 0, 0);
						JPanel panel = new JPanel(new GridBagLayout()); 

						Enumeration<String> en = (Enumeration<String>) p.propertyNames();
						while (en.hasMoreElements()) {
							String key = en.nextElement();
							String value = (String) p.get(key);

							JideButton linkButton = new JideButton(CGHMessages.getCYTOMessage(key),buttonArrowBRightIcon);
							linkButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
							linkButton.setForeground(Color.blue);					
							linkButton.addMouseListener(linksListener);
							linkButton.setToolTipText(value);
							linkButton.setHorizontalAlignment(SwingUtilities.LEFT);
							linkButton.setBorder(new LineBorder(Color.white));

							// gridy starts at 0 and is raised before each add, so the first link
							// sits in row 1.
							gbc_link.gridy++;
							panel.add(linkButton,gbc_link);					
						}
						// A last strut with weighty 1 takes the extra height and keeps the links
						// packed at the top.
						gbc_link.gridy++;
						gbc_link.weighty = 1d;
						panel.add(Box.createVerticalStrut(5),gbc_link);

						final JScrollPane sc = new JScrollPane();
						AgilentLafControl.get().setStyle(sc, ":bizlaf:PlainDark");
						sc.setViewportView(panel);

						// The loading label added in createCenterPanel, or the links of an earlier
						// call, make way.
						videos.getContentPane().removeAll();
						videos.getContentPane().setLayout(new BorderLayout());
						
						JLabel label=new JLabel("<html>&nbsp;&nbsp; Check out these tutorial videos to learn how to analyze and review samples in few easy steps.</hmtl>");
						label.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
						label.setFont(label.getFont().deriveFont(Font.PLAIN, 13f));
						videos.add(label,BorderLayout.NORTH);
						videos.add(sc,BorderLayout.CENTER);
						
						videos.revalidate();
						videos.repaint();

					} catch (IOException e) {
						// A missing or unreadable file is only printed; the waiting label stays.
						e.printStackTrace();
					} finally {
						// The stream is closed whether loading failed or not.
						if (in != null)
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the page on its own thread, so the load does not wait on the event thread; the pane is
	 * then put in place, and stored in the shared MainMenuTabs.agilentNewsUpdatePane, on the event
	 * thread.
	 */
	private void load_NewsUpdates(final CollapsiblePane newsUpdates) {
		try {
			// The page is fetched on this thread so the event thread stays free while the login
			// shows.
			Thread th = new Thread() {
				public void run() {

					// The address comes from the CYTO_NEWS_UPDATES property, with a CGHMessages
					// entry as the default.
					final JEditorPane newsPane = CytoUtil.getPaneForWebPage(CGHUtil.getProperty("CYTO_NEWS_UPDATES", CGHMessages.getMessage(83754)),true);

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Stores the pane where other code can read it; the assignment is done
							// on the event thread.
							MainMenuTabs.agilentNewsUpdatePane = newsPane;

							final JScrollPane sc = new JScrollPane();
							AgilentLafControl.get().setStyle(sc, ":bizlaf:PlainDark");

							// Removes the first child: the waiting label added in
							// createCenterPanel on the first call, or on a later call the scroll
							// pane an earlier call put there.
							newsUpdates.getContentPane().remove(0);
							newsUpdates.getContentPane().setLayout(new BorderLayout());
							newsUpdates.add(sc,BorderLayout.CENTER);	

							sc.setViewportView(MainMenuTabs.agilentNewsUpdatePane);

							newsUpdates.revalidate();
							newsUpdates.repaint();
						}
					});
				}
			};
			// Started once per handle call while the news pane exists; the thread is not joined,
			// so handle does not wait for the page.
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
