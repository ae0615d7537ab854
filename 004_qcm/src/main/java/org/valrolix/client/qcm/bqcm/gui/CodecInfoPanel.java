package org.valrolix.client.qcm.bqcm.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.valrolix.common.Codec;

/**
 * Informative panel for a codec.
 */
public class CodecInfoPanel extends JPanel {
	private JLabel titleLabel = null;
	private JLabel codecNameMsgLabel = null;
	JTextField codecNameField = null;
	
	/**
	 * A new codec until one is given, so the no-argument panel edits a codec of its own.
	 */
	Codec codec = new Codec();
	/**
	 * Kept as a field so read-only mode can place a label in the same grid cell as the text field
	 * it removes.
	 */
	private GridBagConstraints gridBagConstraintsCodecNameField;
	
	/**
	 * This is the default constructor
	 */
	public CodecInfoPanel() {
		initialize();
	}
	
	/**
	 * This is the panel constructor based on a codec object
	 * @param codec codec object
	 * @param editable set true for enabling edit operations; false otherwise
	 */
	public CodecInfoPanel(Codec codec, boolean editable) {
		// this() runs initialize() before codec is set. The no-argument constructor edits a new
		// codec and never fills the field.
		this();
		this.codec = codec;
		
		updatePanel(editable);		
	}	
	
	private void updatePanel(boolean editable) {
		if(editable) {
			codecNameField.setText(codec.getCodecName());
		} else {
			// In read-only mode the text field is detached but still referenced. The label shows
			// the name as it was at construction and does not follow later changes to the codec.
			remove(codecNameField);
			add(new JLabel(codec.getCodecName()), gridBagConstraintsCodecNameField);
		}
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		gridBagConstraintsCodecNameField = new GridBagConstraints();
		gridBagConstraintsCodecNameField.fill = GridBagConstraints.NONE;
		gridBagConstraintsCodecNameField.gridy = 1;
		gridBagConstraintsCodecNameField.weightx = 0.0D;
		gridBagConstraintsCodecNameField.anchor = GridBagConstraints.WEST;
		gridBagConstraintsCodecNameField.insets = new Insets(5, 5, 10, 5);
		gridBagConstraintsCodecNameField.gridx = 1;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.insets = new Insets(5, 5, 10, 0);
		gridBagConstraints2.gridy = 1;
		codecNameMsgLabel = new JLabel();
		codecNameMsgLabel.setText("Codec name:");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.gridy = 0;
		titleLabel = new JLabel();
		titleLabel.setText("Codec");
		this.setLayout(new GridBagLayout());
		this.setSize(203, 61);
		this.add(titleLabel, gridBagConstraints1);
		this.add(codecNameMsgLabel, gridBagConstraints2);
		this.add(getCodecNameField(), gridBagConstraintsCodecNameField);
	}

	private JTextField getCodecNameField() {
		if(codecNameField == null) {
			codecNameField = new JTextField();
			codecNameField.setColumns(10);
			codecNameField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Writes the name back on every key release, so the codec mirrors the field
					// text.
					codec.setCodecName(codecNameField.getText());					
				}
			});
		}
		return codecNameField;
	}

}  //  @jve:decl-index=0:visual-constraint="-16,15"
