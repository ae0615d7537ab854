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

import org.valrolix.common.QosCharacteristics;

/**
 * Informative panel for a QoS characteristics: peak bit rate, max delay, max jitter, packet size
 * and max loss.
 */
public class QosCharacteristicsInfoPanel extends JPanel {
	JTextField peakBitRateField;
	JTextField maxDelayField;
	JTextField maxJitterField;
	JTextField packetSizeField;
	JTextField maxLossField;

	QosCharacteristics qos;

	/**
	 * A field that writes its number back into the QoS on every key release; a text that does not
	 * parse turns red and leaves the QoS at its last valid value.
	 */
	private abstract class NumberField extends JTextField {
		NumberField(String text) {
			super(text, 10);
			addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					try {
						store(getText());
						setForeground(Color.BLACK);
					} catch (NumberFormatException ex) {
						setForeground(Color.RED);
					}
				}
			});
		}

		abstract void store(String text);
	}

	/**
	 * This is the panel constructor based on a QoS characteristics object
	 * @param qos QoS characteristics object
	 * @param editable set true for enabling edit operations; false otherwise
	 */
	public QosCharacteristicsInfoPanel(QosCharacteristics qos, boolean editable) {
		this.qos = qos;
		setLayout(new GridBagLayout());
		GridBagConstraints title = new GridBagConstraints();
		title.gridwidth = 2;
		title.insets = new Insets(5, 0, 5, 0);
		add(new JLabel("QoS characteristics"), title);

		peakBitRateField = new NumberField(String.valueOf(qos.getPeakBitRate())) {
			void store(String text) {
				QosCharacteristicsInfoPanel.this.qos.setPeakBitRate(Integer.parseInt(text));
			}
		};
		maxDelayField = new NumberField(String.valueOf(qos.getMaxDelay())) {
			void store(String text) {
				QosCharacteristicsInfoPanel.this.qos.setMaxDelay(Integer.parseInt(text));
			}
		};
		maxJitterField = new NumberField(String.valueOf(qos.getMaxJitter())) {
			void store(String text) {
				QosCharacteristicsInfoPanel.this.qos.setMaxJitter(Integer.parseInt(text));
			}
		};
		packetSizeField = new NumberField(String.valueOf(qos.getPacketSize())) {
			void store(String text) {
				QosCharacteristicsInfoPanel.this.qos.setPacketSize(Integer.parseInt(text));
			}
		};
		maxLossField = new NumberField(String.valueOf(qos.getMaxLoss())) {
			void store(String text) {
				QosCharacteristicsInfoPanel.this.qos.setMaxLoss(Float.parseFloat(text));
			}
		};
		addRow(1, "Peak bit rate:", peakBitRateField, editable);
		addRow(2, "Max delay:", maxDelayField, editable);
		addRow(3, "Max jitter:", maxJitterField, editable);
		addRow(4, "Packet size:", packetSizeField, editable);
		addRow(5, "Max loss:", maxLossField, editable);
	}

	/**
	 * A label and the field, or in read-only mode a label with the field's value.
	 */
	private void addRow(int row, String name, JTextField field, boolean editable) {
		GridBagConstraints label = new GridBagConstraints();
		label.gridx = 0;
		label.gridy = row;
		label.anchor = GridBagConstraints.WEST;
		label.insets = new Insets(5, 5, 5, 0);
		add(new JLabel(name), label);
		GridBagConstraints value = new GridBagConstraints();
		value.gridx = 1;
		value.gridy = row;
		value.anchor = GridBagConstraints.WEST;
		value.insets = new Insets(5, 5, 5, 5);
		add(editable ? (java.awt.Component) field : new JLabel(field.getText()), value);
	}
}
