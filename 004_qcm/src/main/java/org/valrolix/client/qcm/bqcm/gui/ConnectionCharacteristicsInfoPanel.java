/*
 * Shows a ConnectionCharacteristics model in a Swing panel, either as editable fields and combo
 * boxes or, when not editable, as plain labels in the same grid cells. The constructor stores the
 * model and the user-class list, builds the components through initialize and the lazy getters,
 * then calls updatePanel to load values. That order matters because the getters create the
 * GridBagConstraints fields that updatePanel reuses when it swaps in labels. In editable mode the
 * listeners write each change straight into the shared connCharac object, so the caller reads
 * results from the model it passed in. An empty IP appears as an italic placeholder, and the
 * italic font is the flag that keeps that IP null.
 */
package org.valrolix.client.qcm.bqcm.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.SessionUserQoS;

public class ConnectionCharacteristicsInfoPanel extends JPanel {

	/**
	 * Placeholder shown for an empty IP; the key listeners compare against it to tell when the
	 * user has replaced it.
	 */
	private static final String GENERATED = "Generated";
	
	private JLabel sourceIPMsgLabel = null;
	JTextField sourceIPField = null;
	private JLabel destinationIPMsgLabel = null;
	private JLabel titleLabel = null;
	JTextField destinationIPField = null;
	private JPanel userQosRequestPanel = null;
	private JLabel applicationTypeMsgLabel = null;
	private JComboBox applicationTypeCombo = null;
	private JLabel userClassMsgLabel = null;
	private JComboBox userClassCombo = null;
	/**
	 * Model shown by the panel and, in editable mode, changed in place by the listeners;
	 * updatePanel reads it at once, so it must not be null.
	 */
	ConnectionCharacteristics connCharac;
	
	/**
	 * Internal application-type codes, parallel to APPLICATION_TYPE_LABELS: index i in one pairs
	 * with index i in the other, so both arrays need the same length and order. For example index
	 * 9 pairs "Standard" with "Best effort".
	 */
	public static final String[] APPLICATION_TYPES = new String[]{"BroadcastVideo","HighThroughputData","LowLatencyData","MMConferencing","MMStreaming","OAM","RTInteractive","Signalling","Telephony","Standard"};
	public static final String[] APPLICATION_TYPE_LABELS = new String [] {"Broadcast video","High Throughput Data","Low latency data", "Multimedia Conferencing","Multimedia Streaming","OAM","RT Interactive","Signalling","Telephony","Best effort"};
	/**
	 * Kept as fields so updatePanel can put a read-only label in exactly the cell the removed
	 * field or combo used.
	 */
	private GridBagConstraints gridBagConstraintsSourceIPField;
	private GridBagConstraints gridBagConstraintsDestinationIPField;
	private GridBagConstraints gridBagConstraintsApplicationTypeCombo;
	private GridBagConstraints gridBagConstraintsUserClassCombo;
	/**
	 * Items for the user-class combo; getUserClassCombo reads it during initialize, so it is
	 * assigned before initialize runs, and a null list would fail there.
	 */
	private List userClasses;

	/**
	 * This is the default constructor
	 */
	public ConnectionCharacteristicsInfoPanel() {
		// Starts with an empty model, editable, and no user classes, so both IPs show the
		// placeholder and the user-class combo holds only what the user types.
		this(new ConnectionCharacteristics(), true, new ArrayList());
	}
	
	public ConnectionCharacteristicsInfoPanel(ConnectionCharacteristics connCharac, boolean editable, List userClasses){
		// Both fields are set before initialize because the combo getters read userClasses and the
		// listeners read connCharac.
		this.connCharac = connCharac;
		this.userClasses = userClasses;
		initialize();
		updatePanel(editable);
	}

	/**
	 * Loads model values into the components. Editable mode sets text and selections; read-only
	 * mode removes each input component and adds a JLabel at its saved constraints. It relies on
	 * initialize having built every component and constraints object first.
	 */
	private void updatePanel(boolean editable) {
		if (editable){
			if (connCharac.getSourceIP() != null && connCharac.getSourceIP().length() != 0){
				sourceIPField.setText(connCharac.getSourceIP());
			} else {
				// Null or empty source IP: show the placeholder in italics. The key listener later
				// reads the italic font to keep the IP null until the user types something else.
				sourceIPField.setText(GENERATED);
				Font font = sourceIPField.getFont();
				sourceIPField.setFont(font.deriveFont(Font.ITALIC));
			}
			if (connCharac.getDestinationIP() != null && connCharac.getDestinationIP().length() != 0){
				destinationIPField.setText(connCharac.getDestinationIP());
			} else {
				destinationIPField.setText(GENERATED);
				Font font = sourceIPField.getFont();
				destinationIPField.setFont(font.deriveFont(Font.ITALIC));
			}
		} else {
			// Read-only: the text field is swapped for a label, so no key listener can write to
			// the model; an empty IP still shows the placeholder text, in the normal font.
			remove(sourceIPField);
			String srcIP = "";
			if (connCharac.getSourceIP() != null && connCharac.getSourceIP().length() != 0){
				srcIP = connCharac.getSourceIP();
			} else {
				srcIP = GENERATED;
			}
			add(new JLabel(srcIP), gridBagConstraintsSourceIPField);
			
			remove(destinationIPField);
			String dstIP = "";
			if (connCharac.getDestinationIP() != null && connCharac.getDestinationIP().length() != 0){
				dstIP = connCharac.getDestinationIP();
			} else {
				dstIP = GENERATED;
			}
			add(new JLabel(dstIP), gridBagConstraintsDestinationIPField);
		}
		
		
		// Creates a default QoS request when missing, which changes the caller's model; the combo
		// listeners call getUserQosRequest() without a null check, so this must happen before any
		// selection.
		if (connCharac.getUserQosRequest() == null) connCharac.setUserQosRequest(new SessionUserQoS());
		// Turns the stored code into its display label, e.g. "MMStreaming" matches index 4 and
		// becomes "Multimedia Streaming". A code not in the table, or null, is left unchanged.
		String appType = connCharac.getUserQosRequest().getApplicationType();
		for (int i=0; i<APPLICATION_TYPES.length; i++){
			if (APPLICATION_TYPES[i].equals(appType)){
				appType = APPLICATION_TYPE_LABELS[i];
				break;
			}
		}
		if (editable){
			// Per Swing, setSelectedItem notifies the action listeners, so the application-type
			// listener runs here and writes the mapped code back to the model; an unknown value
			// can still be shown because the combo is editable.
			this.applicationTypeCombo.setSelectedItem(appType);		
			this.userClassCombo.setSelectedItem(connCharac.getUserQosRequest().getRequestUserClass());
		}else{
			// Read-only: both combos are replaced by labels in the inner QoS panel at the same
			// constraints.
			getUserQosRequestPanel().remove(applicationTypeCombo);
			getUserQosRequestPanel().add(new JLabel(appType), gridBagConstraintsApplicationTypeCombo);
			getUserQosRequestPanel().remove(userClassCombo);
			getUserQosRequestPanel().add(new JLabel(connCharac.getUserQosRequest().getRequestUserClass()), gridBagConstraintsUserClassCombo);
		}
		
		
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Constraints for the QoS sub-panel: row 3, spanning both columns and filling its cell.
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.insets = new Insets(10, 5, 5, 5);
		gridBagConstraints10.weighty = 0.0;
		gridBagConstraints10.gridheight = 2;
		gridBagConstraints10.gridwidth = 2;
		gridBagConstraints10.anchor = GridBagConstraints.CENTER;
		gridBagConstraints10.fill = GridBagConstraints.BOTH;
		gridBagConstraints10.gridy = 3;
		gridBagConstraintsDestinationIPField = new GridBagConstraints();
		gridBagConstraintsDestinationIPField.fill = GridBagConstraints.NONE;
		gridBagConstraintsDestinationIPField.gridy = 2;
		gridBagConstraintsDestinationIPField.weightx = 0.0;
		gridBagConstraintsDestinationIPField.anchor = GridBagConstraints.WEST;
		gridBagConstraintsDestinationIPField.insets = new Insets(5, 5, 0, 5);
		gridBagConstraintsDestinationIPField.gridx = 1;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridwidth = 2;
		gridBagConstraints4.weighty = 0.0;
		gridBagConstraints4.insets = new Insets(5, 0, 5, 0);
		gridBagConstraints4.gridy = 0;
		titleLabel = new JLabel();
		titleLabel.setText("Connection Characteristics");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.gridy = 2;
		gridBagConstraintsSourceIPField = new GridBagConstraints();
		gridBagConstraintsSourceIPField.fill = GridBagConstraints.NONE;
		gridBagConstraintsSourceIPField.gridy = 1;
		gridBagConstraintsSourceIPField.weightx = 0.0;
		gridBagConstraintsSourceIPField.anchor = GridBagConstraints.WEST;
		gridBagConstraintsSourceIPField.insets = new Insets(5, 5, 0, 5);
		gridBagConstraintsSourceIPField.gridx = 1;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 1;
		sourceIPMsgLabel = new JLabel();
		sourceIPMsgLabel.setText("Source IP:");
		destinationIPMsgLabel = new JLabel();
		destinationIPMsgLabel.setText("Destination IP:");
		// Main grid: title in row 0 across two columns, labels in column 0 and inputs in column 1
		// for rows 1 (source) and 2 (destination), QoS panel below. The getters called here create
		// the constraints fields that updatePanel needs.
		this.setLayout(new GridBagLayout());
		this.setSize(308, 187);
		this.add(titleLabel, gridBagConstraints4);
		this.add(sourceIPMsgLabel, gridBagConstraints1);
		this.add(getSourceIPField(), gridBagConstraintsSourceIPField);
		this.add(destinationIPMsgLabel, gridBagConstraints3);
		this.add(getDestinationIPField(), gridBagConstraintsDestinationIPField);
		this.add(getUserQosRequestPanel(), gridBagConstraints10);
	}

	/**
	 * This method initializes sourceIPField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSourceIPField() {
		// Creates the source field once; later calls return the same instance.
		if (sourceIPField == null) {
			sourceIPField = new JTextField();
			sourceIPField.setColumns(10);
			sourceIPField.addKeyListener(new KeyAdapter(){
				public void keyReleased(KeyEvent e) {
					Font f = sourceIPField.getFont();
					// Switches back to plain text once the content differs from the placeholder.
					// Example: focus selects all of "Generated", typing "1" replaces it, the text
					// is "1", the font turns plain and the model gets "1". Clearing the field
					// afterwards stores an empty string, not null.
					if (f.isItalic() && !sourceIPField.getText().equals(GENERATED)){
						sourceIPField.setFont(f.deriveFont(Font.PLAIN));
					}
					// This writes on every key release, so connCharac always holds the latest
					// typed text. While the placeholder shows, the IP stays null, to be generated.
					connCharac.setSourceIP(sourceIPField.getFont().isItalic() ? null : sourceIPField.getText());
				}
			});
			
			// Selecting all on focus lets the first keystroke overwrite the placeholder.
			sourceIPField.addFocusListener(new FocusAdapter(){
				public void focusGained(FocusEvent e) {
					sourceIPField.selectAll();
				}
			});
		}
		return sourceIPField;
	}

	/**
	 * This method initializes destinationIPField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDestinationIPField() {
		if (destinationIPField == null) {
			destinationIPField = new JTextField();
			destinationIPField.setColumns(10);
			// Same placeholder handling as the source field, writing to the destination IP
			// instead.
			destinationIPField.addKeyListener(new KeyAdapter(){
				public void keyReleased(KeyEvent e) {
					Font f = destinationIPField.getFont();
					if (f.isItalic() && !destinationIPField.getText().equals(GENERATED)){
						destinationIPField.setFont(f.deriveFont(Font.PLAIN));
					}
					connCharac.setDestinationIP(destinationIPField.getFont().isItalic() ? null : destinationIPField.getText());
				}
			});
			destinationIPField.addFocusListener(new FocusAdapter(){
				public void focusGained(FocusEvent e) {
					destinationIPField.selectAll();
				}
			});
		}
		return destinationIPField;
	}

	/**
	 * This method initializes userQosRequestPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getUserQosRequestPanel() {
		// Builds the inner panel once with a GridBagLayout: application type in row 0, user class
		// in row 1. It also assigns the two combo constraints fields used by updatePanel, so it
		// must run before updatePanel.
		if (userQosRequestPanel == null) {
			gridBagConstraintsUserClassCombo = new GridBagConstraints();
			gridBagConstraintsUserClassCombo.fill = GridBagConstraints.NONE;
			gridBagConstraintsUserClassCombo.gridy = 1;
			gridBagConstraintsUserClassCombo.weightx = 0.0;
			gridBagConstraintsUserClassCombo.insets = new Insets(5, 5, 5, 5);
			gridBagConstraintsUserClassCombo.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 0);
			gridBagConstraints2.gridy = 1;
			userClassMsgLabel = new JLabel();
			userClassMsgLabel.setText("User class:");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints.gridy = 0;
			gridBagConstraintsApplicationTypeCombo = new GridBagConstraints();
			gridBagConstraintsApplicationTypeCombo.fill = GridBagConstraints.NONE;
			gridBagConstraintsApplicationTypeCombo.gridy = 0;
			gridBagConstraintsApplicationTypeCombo.weightx = 0.0;
			gridBagConstraintsApplicationTypeCombo.insets = new Insets(5, 5, 5, 5);
			gridBagConstraintsApplicationTypeCombo.anchor = GridBagConstraints.WEST;
			gridBagConstraintsApplicationTypeCombo.gridx = 1;
			applicationTypeMsgLabel = new JLabel();
			applicationTypeMsgLabel.setText("Application type:");
			userQosRequestPanel = new JPanel();
			userQosRequestPanel.setLayout(new GridBagLayout());
			userQosRequestPanel.setBorder(BorderFactory.createTitledBorder(null, "User QoS request", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), Color.black));
			userQosRequestPanel.add(applicationTypeMsgLabel, gridBagConstraints);
			userQosRequestPanel.add(getApplicationTypeCombo(), gridBagConstraintsApplicationTypeCombo);
			userQosRequestPanel.add(userClassMsgLabel, gridBagConstraints2);
			userQosRequestPanel.add(getUserClassCombo(), gridBagConstraintsUserClassCombo);
		}
		return userQosRequestPanel;
	}

	/**
	 * This method initializes applicationTypeCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getApplicationTypeCombo() {
		if (applicationTypeCombo == null) {
			applicationTypeCombo = new JComboBox();
			// Editable, so a value outside the label list can be typed or shown.
			applicationTypeCombo.setEditable(true);
			applicationTypeCombo.setFont(new Font("Dialog", Font.PLAIN, 12));
			applicationTypeCombo.setPreferredSize(new Dimension(180, 22));
			for (int i=0; i<APPLICATION_TYPE_LABELS.length; i++){
				applicationTypeCombo.addItem(APPLICATION_TYPE_LABELS[i]);
			}
			applicationTypeCombo.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Maps the chosen label back to its code, e.g. "Best effort" at index 9
					// becomes "Standard". Typed text that matches no label is stored as its
					// toString value.
					if (applicationTypeCombo.getSelectedItem() != null){
						Object selectedItem = applicationTypeCombo.getSelectedItem();
						String appType = null;
						for (int i=0; i<APPLICATION_TYPE_LABELS.length; i++){
							if (APPLICATION_TYPE_LABELS[i].equals(selectedItem)){
								appType = APPLICATION_TYPES[i];
								break;
							}
						}
						if (appType == null)
							appType = selectedItem.toString();
						
						connCharac.getUserQosRequest().setApplicationType(appType);
					}
				}
			}
			);
		}
		return applicationTypeCombo;
	}

	/**
	 * This method initializes userClassCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getUserClassCombo() {
		if (userClassCombo == null) {
			userClassCombo = new JComboBox();
			userClassCombo.setEditable(true);
			userClassCombo.setFont(new Font("Dialog", Font.PLAIN, 12));
			userClassCombo.setPreferredSize(new Dimension(180, 22));
			// Items come from the list in order; an empty list leaves the combo with no entries,
			// though it stays editable.
			for (int i=0; i<userClasses.size(); i++){
				userClassCombo.addItem(userClasses.get(i));
			}
			userClassCombo.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Stores the selected or typed user class as a string in the QoS request; a
					// null selection leaves the model unchanged.
					if (userClassCombo.getSelectedItem() != null){
						connCharac.getUserQosRequest().setRequestUserClass(userClassCombo.getSelectedItem().toString());						
					}
				}
				
			});
		}
		return userClassCombo;
	}
}
