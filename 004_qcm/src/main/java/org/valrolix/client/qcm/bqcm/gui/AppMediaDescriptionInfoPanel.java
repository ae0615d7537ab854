/*
 * Shows and edits the listening port and media type of an ApplicationMediaDescription, laid out
 * under a title in a two-column grid. The constructor stores the description, builds the
 * components, copies the current values into the text fields, then applies the editable flag. Key
 * listeners write every edit straight back into the same description object that was passed in, so
 * callers read the result from that object.
 */
package org.valrolix.client.qcm.bqcm.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.valrolix.client.common.ApplicationMediaDescription;

/**
 * Informative panel for an application media description.
 */
public class AppMediaDescriptionInfoPanel extends JPanel {
	private JLabel titleLabel = null;
	private JLabel listeningPortMsgLabel = null;
	JTextField listeningPortField = null;
	private JLabel mediaTypeMsgLabel = null;
	JTextField mediaTypeField = null;
	
	/**
	 * Object the key listeners update on every key release; the no-argument constructor supplies a
	 * new one.
	 */
	ApplicationMediaDescription appMediaDesc;
	
	/**
	 * This is the default constructor
	 */
	public AppMediaDescriptionInfoPanel() {
		// The no-argument panel is editable and works on a description of its own.
		this(new ApplicationMediaDescription(), true);
	}
	
	/**
	 * This is the panel constructor based on a media description object
	 * @param appMediaDesc media description object
	 * @param editable set true for enabling edit operations; false otherwise
	 */
	public AppMediaDescriptionInfoPanel(ApplicationMediaDescription appMediaDesc, boolean editable) {
		this.appMediaDesc = appMediaDesc;
		// initialize must come first, because updatePanel and setEditable dereference the fields
		// that initialize creates.
		initialize();
		updatePanel();
		setEditable(editable);
	}
	
	/**
	 * Enables/disables edit mode for this panel
	 * @param b true for enabling edit operations; false otherwise
	 */
	public void setEditable(boolean b) {
		listeningPortField.setEditable(b);
		mediaTypeField.setEditable(b);			
	}
	
	private void updatePanel() {
		// The int port is shown as text, e.g. 5004 becomes "5004".
		listeningPortField.setText(String.valueOf(appMediaDesc.getListeningPort()));
		mediaTypeField.setText(appMediaDesc.getMediaType());
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The title sits in row 0 across both columns, media type in row 1 and listening port in
		// row 2; the order of the add calls below does not change these positions.
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.fill = GridBagConstraints.NONE;
		gridBagConstraints5.gridy = 1;
		gridBagConstraints5.weightx = 0.0D;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints5.gridx = 1;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints4.gridy = 1;
		mediaTypeMsgLabel = new JLabel();
		mediaTypeMsgLabel.setText("Media type:");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.NONE;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.weightx = 0.0D;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints3.gridx = 1;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.insets = new Insets(5, 5, 5, 0);
		gridBagConstraints2.gridy = 2;
		listeningPortMsgLabel = new JLabel();
		listeningPortMsgLabel.setText("Listening port:");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.weighty = 0.0D;
		gridBagConstraints1.gridy = 0;
		titleLabel = new JLabel();
		titleLabel.setText("Media Description");
		this.setLayout(new GridBagLayout());
		this.setSize(210, 81);
		this.add(titleLabel, gridBagConstraints1);
		this.add(mediaTypeMsgLabel, gridBagConstraints4);
		this.add(getMediaTypeField(), gridBagConstraints5);
		this.add(listeningPortMsgLabel, gridBagConstraints2);
		this.add(getListeningPortField(), gridBagConstraints3);
	}

	private JTextField getListeningPortField() {
		// Created once, on the call made from initialize.
		if(listeningPortField == null) {
			listeningPortField = new JTextField();
			listeningPortField.setColumns(10);
			listeningPortField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					try {
						// Parsed on each key release: text such as "50a" or an empty field throws,
						// which turns the text red and leaves the last parsed port in the
						// description. Any int is accepted, e.g. "70000" is stored and the text
						// goes back to black.
						appMediaDesc.setListeningPort(Integer.parseInt(listeningPortField.getText()));
						listeningPortField.setForeground(Color.BLACK);						
					} catch(NumberFormatException ex) {
						listeningPortField.setForeground(Color.RED);
					}					
				}
			});
		}
		return listeningPortField;
	}
		
	private JTextField getMediaTypeField() {
		if(mediaTypeField == null) {
			mediaTypeField = new JTextField();
			mediaTypeField.setColumns(10);
			mediaTypeField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Copied on each key release without checks, so an empty field stores an empty
					// string.
					appMediaDesc.setMediaType(mediaTypeField.getText());
				}
			});
		}
		return mediaTypeField;
	}		
	
}  //  @jve:decl-index=0:visual-constraint="-16,15"
