/*
 * Swing panel that shows one MediaDescription as a two-column GridBagLayout grid, with caption
 * labels in column 0 and values in column 1. The constructor stores the object and calls
 * initialize, which builds every component through lazy getters and records the cell constraints.
 * It then calls updatePanel, which either loads the object's values into the inputs or swaps each
 * input for a plain label. In editable mode, key and action listeners write each change straight
 * into the same MediaDescription instance, so whoever passed it in sees the edits without any save
 * step. initialize must run before updatePanel, because updatePanel depends on the components and
 * constraints that initialize creates.
 */
package org.valrolix.client.qcm.bqcm.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.valrolix.common.MediaDescription;

public class MediaDescriptionInfoPanel extends JPanel {

    private JLabel titleLabel = null;

    private JLabel sourcePortMsgLabel = null;
    /**
     * The text inputs are package-private rather than private, so other classes in this package
     * can read them. In read-only mode they are removed from the panel, but these fields still
     * refer to them.
     */
    JTextField sourcePortField = null;
    private JLabel destinationPortMsgLabel = null;
    JTextField destinationPortField = null;
    private JLabel mediaTypeMsgLabel = null;
    JTextField mediaTypeField = null;
    
    private JLabel sendStrengthMsgLabel = null;
    private JComboBox sendStrengthCombo = null;
    private JLabel receiveStrengthMsgLabel = null;
    private JComboBox receiveStrengthCombo = null;
    private JLabel reservationDirectionMsgLabel = null;
    private JComboBox reservationDirectionCombo = null;

    /**
     * Item list shared by the send and receive combos. On a non-editable JComboBox,
     * setSelectedItem with a value not in the list leaves the current selection as it is.
     */
    public static final String[] STRENGTH_VALUES = {"none","optional","mandatory"};
    /**
     * Has a single entry, so the reservation combo offers only one choice.
     */
    public static final String[] RESERVATION_VALUES = {"none"};
    
    /**
     * Edited in place by every listener below. The panel keeps no copy, so the object always holds
     * the latest valid input.
     */
    MediaDescription media;
    /**
     * These constraints are kept as fields, not locals, because updatePanel reuses them to put a
     * replacement label into exactly the cell the input occupied.
     */
    private GridBagConstraints gridBagConstraintsReceiveStrengthCombo;
    private GridBagConstraints gridBagConstraintsSendStrengthCombo;
    private GridBagConstraints gridBagConstraintsReservationDirectionCombo;
    private GridBagConstraints gridBagConstraintsDestinationPortField;
    private GridBagConstraints gridBagConstraintsSourcePortField;
    private GridBagConstraints gridBagConstraintsMediaTypeField;
    private GridBagConstraints gridBagConstraintsTransportField;
    private JLabel transportMsgLabel = null;
    JTextField transportField = null;
    
    /**
     * Starts from a fresh MediaDescription in editable mode, so the inputs show whatever defaults
     * that object reports.
     */
    public MediaDescriptionInfoPanel() {
        this(new MediaDescription(),true);
    }

    public MediaDescriptionInfoPanel(MediaDescription media, boolean editable) {
        super();
        this.media = media;
        initialize();
        updatePanel(editable);
    }

	/**
	 * Runs once, from the constructor, after initialize has created every component this method
	 * touches.
	 */
	private void updatePanel(boolean editable)
	{
		if (editable)
		{
		    // Ports are ints, so they are turned into text here. For example, 5060 becomes "5060".
		    // setText does not fire the key listeners, so loading values does not write them back
		    // into media.
		    sourcePortField.setText(String.valueOf(media.getSourcePort()));
		    destinationPortField.setText(String.valueOf(media.getDestinationPort()));
		    mediaTypeField.setText(media.getMediaType());
		    transportField.setText(media.getTransportProtocol());
            // The combos only contain the fixed list items. If the stored value is not among them,
            // the combo keeps its current selection, which is the first item, because adding the
            // first item to an empty combo selects it.
            sendStrengthCombo.setSelectedItem(media.getSendStrength());
            receiveStrengthCombo.setSelectedItem(media.getRecvStrength());
            reservationDirectionCombo.setSelectedItem(media.getReservationDirection());
		}
		else
		{
            // Read-only mode: replace the input components with plain labels
            this.remove(sourcePortField);
            // Removing the input and adding a label with the same saved constraints puts the label
            // in the same cell. For the source port that is column 1, row 2.
            this.add(new JLabel(String.valueOf(media.getSourcePort())),gridBagConstraintsSourcePortField);
            this.remove(destinationPortField);
            this.add(new JLabel(String.valueOf(media.getDestinationPort())),gridBagConstraintsDestinationPortField);
            this.remove(mediaTypeField);
            this.add(new JLabel(media.getMediaType()),gridBagConstraintsMediaTypeField);
            this.remove(transportField);
            this.add(new JLabel(media.getTransportProtocol()),gridBagConstraintsTransportField);
            this.remove(sendStrengthCombo);
            this.add(new JLabel(media.getSendStrength()),gridBagConstraintsSendStrengthCombo);
            this.remove(receiveStrengthCombo);
            this.add(new JLabel(media.getRecvStrength()),gridBagConstraintsReceiveStrengthCombo);
            this.remove(reservationDirectionCombo);
            this.add(new JLabel(media.getReservationDirection()),gridBagConstraintsReservationDirectionCombo);
		}
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Rows are set by gridy, not by the order of add calls: 0 title, 1 media type, 2 source
		// port, 3 destination port, 4 transport, 5 send strength, 6 receive strength, 7
		// reservation direction.
		GridBagConstraints gridBagConstraintsReservationMsgLabel = new GridBagConstraints();
		GridBagConstraints gridBagConstraintsReceiveMsgLabel = new GridBagConstraints();
		
		GridBagConstraints gridBagConstraintsSendMsgLabel;
		
		GridBagConstraints gridBagConstraintsTransportMsgLabel;
		gridBagConstraintsTransportField = new GridBagConstraints();
		// fill NONE with weightx 0 keeps the field at its preferred width, about 10 columns,
		// pinned to the left of its cell instead of stretching.
		gridBagConstraintsTransportField.fill = GridBagConstraints.NONE;
		gridBagConstraintsTransportField.gridy = 4;
		gridBagConstraintsTransportField.weightx = 0.0D;
		gridBagConstraintsTransportField.anchor = GridBagConstraints.WEST;
		// The bottom inset is 0 on every row except the last (row 7, below), which gets 5 so there
		// is a margin under the grid.
		gridBagConstraintsTransportField.insets = new Insets(5, 5, 0, 5);
		gridBagConstraintsTransportField.gridx = 1;
		gridBagConstraintsTransportMsgLabel = new GridBagConstraints();
		gridBagConstraintsTransportMsgLabel.gridx = 0;
		gridBagConstraintsTransportMsgLabel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsTransportMsgLabel.insets = new Insets(5, 5, 0, 0);
		gridBagConstraintsTransportMsgLabel.gridy = 4;
		transportMsgLabel = new JLabel();
		transportMsgLabel.setText("Transport protocol:");
		gridBagConstraintsReservationDirectionCombo = new GridBagConstraints();
		gridBagConstraintsReservationDirectionCombo.fill = GridBagConstraints.NONE;
		gridBagConstraintsReservationDirectionCombo.gridy = 7;
		gridBagConstraintsReservationDirectionCombo.weightx = 0.0D;
		gridBagConstraintsReservationDirectionCombo.anchor = GridBagConstraints.WEST;
		gridBagConstraintsReservationDirectionCombo.insets = new Insets(5, 5, 5, 5);
		gridBagConstraintsReservationDirectionCombo.gridx = 1;
		gridBagConstraintsReservationMsgLabel.gridx = 0;
		gridBagConstraintsReservationMsgLabel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsReservationMsgLabel.insets = new Insets(5, 5, 5, 0);
		gridBagConstraintsReservationMsgLabel.gridy = 7;
		reservationDirectionMsgLabel = new JLabel();
		reservationDirectionMsgLabel.setText("Reservation direction:");
		gridBagConstraintsReceiveStrengthCombo = new GridBagConstraints();
		gridBagConstraintsReceiveStrengthCombo.fill = GridBagConstraints.NONE;
		gridBagConstraintsReceiveStrengthCombo.gridy = 6;
		gridBagConstraintsReceiveStrengthCombo.weightx = 0.0D;
		gridBagConstraintsReceiveStrengthCombo.anchor = GridBagConstraints.WEST;
		gridBagConstraintsReceiveStrengthCombo.insets = new Insets(5, 5, 0, 5);
		gridBagConstraintsReceiveStrengthCombo.gridx = 1;
		gridBagConstraintsReceiveMsgLabel.gridx = 0;
		gridBagConstraintsReceiveMsgLabel.insets = new Insets(5, 5, 0, 0);
		gridBagConstraintsReceiveMsgLabel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsReceiveMsgLabel.gridy = 6;
		receiveStrengthMsgLabel = new JLabel();
		receiveStrengthMsgLabel.setText("Receive strength:");
		gridBagConstraintsSendStrengthCombo = new GridBagConstraints();
		gridBagConstraintsSendStrengthCombo.fill = GridBagConstraints.NONE;
		gridBagConstraintsSendStrengthCombo.gridy = 5;
		gridBagConstraintsSendStrengthCombo.weightx = 0.0D;
		gridBagConstraintsSendStrengthCombo.anchor = GridBagConstraints.WEST;
		gridBagConstraintsSendStrengthCombo.insets = new Insets(5, 5, 0, 5);
		gridBagConstraintsSendStrengthCombo.gridx = 1;
		gridBagConstraintsSendMsgLabel = new GridBagConstraints();
		gridBagConstraintsSendMsgLabel.gridx = 0;
		gridBagConstraintsSendMsgLabel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsSendMsgLabel.insets = new Insets(5, 5, 0, 0);
		gridBagConstraintsSendMsgLabel.gridy = 5;
		sendStrengthMsgLabel = new JLabel();
		sendStrengthMsgLabel.setText("Send strength:");
		gridBagConstraintsMediaTypeField = new GridBagConstraints();
		gridBagConstraintsMediaTypeField.fill = GridBagConstraints.NONE;
		gridBagConstraintsMediaTypeField.gridy = 1;
		gridBagConstraintsMediaTypeField.weightx = 0.0D;
		gridBagConstraintsMediaTypeField.anchor = GridBagConstraints.WEST;
		gridBagConstraintsMediaTypeField.insets = new Insets(5, 5, 0, 5);
		gridBagConstraintsMediaTypeField.gridx = 1;
		GridBagConstraints gridBagConstraintsMediaTypeMsgLabel = new GridBagConstraints();
		gridBagConstraintsMediaTypeMsgLabel.gridx = 0;
		gridBagConstraintsMediaTypeMsgLabel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsMediaTypeMsgLabel.insets = new Insets(5, 5, 0, 0);
		gridBagConstraintsMediaTypeMsgLabel.gridy = 1;
		mediaTypeMsgLabel = new JLabel();
		mediaTypeMsgLabel.setText("Media type:");
		gridBagConstraintsDestinationPortField = new GridBagConstraints();
		gridBagConstraintsDestinationPortField.fill = GridBagConstraints.NONE;
		gridBagConstraintsDestinationPortField.gridy = 3;
		gridBagConstraintsDestinationPortField.weightx = 0.0D;
		gridBagConstraintsDestinationPortField.anchor = GridBagConstraints.WEST;
		gridBagConstraintsDestinationPortField.insets = new Insets(5, 5, 0, 5);
		gridBagConstraintsDestinationPortField.gridx = 1;
		GridBagConstraints gridBagConstraintsdestinationPortMsgLabel = new GridBagConstraints();
		gridBagConstraintsdestinationPortMsgLabel.gridx = 0;
		gridBagConstraintsdestinationPortMsgLabel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsdestinationPortMsgLabel.insets = new Insets(5, 5, 0, 0);
		gridBagConstraintsdestinationPortMsgLabel.gridy = 3;
		destinationPortMsgLabel = new JLabel();
		destinationPortMsgLabel.setText("Destination port:");
		gridBagConstraintsSourcePortField = new GridBagConstraints();
		gridBagConstraintsSourcePortField.fill = GridBagConstraints.NONE;
		gridBagConstraintsSourcePortField.gridy = 2;
		gridBagConstraintsSourcePortField.weightx = 0.0D;
		gridBagConstraintsSourcePortField.anchor = GridBagConstraints.WEST;
		gridBagConstraintsSourcePortField.insets = new Insets(5, 5, 0, 5);
		gridBagConstraintsSourcePortField.gridx = 1;
		GridBagConstraints gridBagConstraintsSourcePortMsgLabel = new GridBagConstraints();
		gridBagConstraintsSourcePortMsgLabel.gridx = 0;
		gridBagConstraintsSourcePortMsgLabel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsSourcePortMsgLabel.insets = new Insets(5, 5, 0, 0);
		gridBagConstraintsSourcePortMsgLabel.gridy = 2;
		sourcePortMsgLabel = new JLabel();
		sourcePortMsgLabel.setText("Source port:");
		// gridwidth 2 makes the title span both columns. With the default anchor it sits centred
		// above the rows.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(5, 0, 5, 0);
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.gridy = 0;
		titleLabel = new JLabel();
		titleLabel.setText("Media Description");
		this.setLayout(new GridBagLayout());
		// This only sets initial bounds. A parent container with a layout manager can resize the
		// panel.
		this.setSize(259, 212);
		// The value components are added through their getters, which create them. That guarantees
		// the fields are non-null by the time updatePanel runs.
		this.add(titleLabel, gridBagConstraints);
		this.add(mediaTypeMsgLabel, gridBagConstraintsMediaTypeMsgLabel);
		this.add(getMediaTypeField(), gridBagConstraintsMediaTypeField);
		this.add(sourcePortMsgLabel, gridBagConstraintsSourcePortMsgLabel);
		this.add(getSourcePortField(), gridBagConstraintsSourcePortField);
		this.add(destinationPortMsgLabel, gridBagConstraintsdestinationPortMsgLabel);
		this.add(getDestinationPortField(), gridBagConstraintsDestinationPortField);
		this.add(transportMsgLabel, gridBagConstraintsTransportMsgLabel);
		this.add(getTransportField(), gridBagConstraintsTransportField);
		this.add(sendStrengthMsgLabel, gridBagConstraintsSendMsgLabel);
		this.add(getSendStrengthCombo(), gridBagConstraintsSendStrengthCombo);
		this.add(receiveStrengthMsgLabel, gridBagConstraintsReceiveMsgLabel);
		this.add(getReceiveStrengthCombo(), gridBagConstraintsReceiveStrengthCombo);
		this.add(reservationDirectionMsgLabel, gridBagConstraintsReservationMsgLabel);
		this.add(getReservationDirectionCombo(), gridBagConstraintsReservationDirectionCombo);
	}

	/**
	 * This method initializes sourcePortField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSourcePortField() {
		// Lazy creation: later calls return the same instance, so the key listener is attached
		// only once.
		if (sourcePortField == null) {
			sourcePortField = new JTextField();
			sourcePortField.setColumns(10);
			// On each key release the whole text is parsed again. "5060" stores 5060 and turns the
			// text black. "50a", an empty field, or "9999999999" (past the int range) throw
			// NumberFormatException and turn the text red, while media keeps the last value that
			// parsed. parseInt also accepts "-1" or "99999", which are stored as they are.
			sourcePortField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					try
					{
						// The setter runs before the colour change, so black means the current
						// text has been stored.
						media.setSourcePort(Integer.parseInt(sourcePortField.getText()));
						sourcePortField.setForeground(Color.BLACK);
					}
					catch (NumberFormatException ex)
					{
						sourcePortField.setForeground(Color.RED);
					}
				}
			});
		}
		return sourcePortField;
	}

	/**
	 * This method initializes destinationPortField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDestinationPortField() {
		if (destinationPortField == null) {
			destinationPortField = new JTextField();
			destinationPortField.setColumns(10);
			// Same parse-and-colour rule as the source port. An invalid entry leaves the previous
			// destination port in media.
			destinationPortField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					try
					{
						media.setDestinationPort(Integer.parseInt(destinationPortField.getText()));
						destinationPortField.setForeground(Color.BLACK);
					}
					catch (NumberFormatException ex)
					{
						destinationPortField.setForeground(Color.RED);
					}
				}
			});
		}
		return destinationPortField;
	}

	/**
	 * This method initializes mediaTypeField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getMediaTypeField() {
		if (mediaTypeField == null) {
			mediaTypeField = new JTextField();
			mediaTypeField.setColumns(10);
			mediaTypeField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					// Stored as typed on every key release, with no validation. Clearing the field
					// stores an empty string.
					media.setMediaType(mediaTypeField.getText());
				}
			});
		}
		return mediaTypeField;
	}

	/**
	 * This method initializes sendStrengthCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getSendStrengthCombo() {
		if (sendStrengthCombo == null) {
			// The generic JComboBox is assigned to a raw-typed field, so items come back as Object
			// and are turned into strings with toString in the listener.
			sendStrengthCombo = new JComboBox<Object>();
			// With fill NONE in its cell, this fixed 120 by 22 size is the size the combo is drawn
			// at.
			sendStrengthCombo.setPreferredSize(new Dimension(120, 22));
			sendStrengthCombo.setFont(new Font("Dialog", Font.PLAIN, 12));
			// Items are added before the listener is attached. So the automatic selection of the
			// first item during addItem is not written into media, and the stored strength stays
			// as loaded.
			for (int i=0; i<STRENGTH_VALUES.length;i++)
			    sendStrengthCombo.addItem(STRENGTH_VALUES[i]);
			sendStrengthCombo.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// getSelectedItem can return null when nothing is selected. Checking for null
					// avoids calling toString on it.
					if( sendStrengthCombo.getSelectedItem() != null)
							media.setSendStrength(sendStrengthCombo.getSelectedItem().toString());
				}
			});
		}
		return sendStrengthCombo;
	}

	/**
	 * This method initializes receiveStrengthCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getReceiveStrengthCombo() {
		if (receiveStrengthCombo == null) {
			receiveStrengthCombo = new JComboBox<Object>();
			receiveStrengthCombo.setPreferredSize(new Dimension(120, 22));
			receiveStrengthCombo.setFont(new Font("Dialog", Font.PLAIN, 12));
			for (int i=0; i<STRENGTH_VALUES.length;i++)
			    receiveStrengthCombo.addItem(STRENGTH_VALUES[i]);
			receiveStrengthCombo.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Same rule as the send combo: only a non-null selection is written, here
					// through setRecvStrength.
					if( receiveStrengthCombo.getSelectedItem() != null)
						media.setRecvStrength(receiveStrengthCombo.getSelectedItem().toString());
				}
			});
		}
		return receiveStrengthCombo;
	}

	/**
	 * This method initializes reservationDirectionCombo	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getReservationDirectionCombo() {
		if (reservationDirectionCombo == null) {
			reservationDirectionCombo = new JComboBox<Object>();
			reservationDirectionCombo.setPreferredSize(new Dimension(120, 22));
			reservationDirectionCombo.setFont(new Font("Dialog", Font.PLAIN, 12));
			// With one list entry, the user can never pick any other value, so this listener can
			// only ever write that single value.
			for (int i=0; i<RESERVATION_VALUES.length;i++)
			    reservationDirectionCombo.addItem(RESERVATION_VALUES[i]);
			reservationDirectionCombo.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if( reservationDirectionCombo.getSelectedItem() != null)
						media.setReservationDirection(reservationDirectionCombo.getSelectedItem().toString());
				}
			});
		}
		return reservationDirectionCombo;
	}

	/**
	 * This method initializes transportField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTransportField() {
		if (transportField == null) {
			transportField = new JTextField();
			transportField.setColumns(10);
			// As with the media type, text reaches media only through key releases. A change made
			// without a key event, such as a mouse paste, is not stored until the next key is
			// released in the field.
			transportField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					// Stored verbatim with no check against any known protocol names.
					media.setTransportProtocol(transportField.getText());
				}
			});
		}
		return transportField;
	}
}
