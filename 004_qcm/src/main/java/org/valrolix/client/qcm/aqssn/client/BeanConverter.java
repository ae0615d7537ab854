/*
 * Copies the common QoS beans to and from their Axis-generated counterparts, field by field.
 * Conversion is nested: a QoSRequest carries DataStream entries, which carry QosCharacteristics
 * entries. The common beans hold these as Lists, while the Axis beans hold arrays, so each level
 * rebuilds the container. The toAxis direction is used for outgoing requests and fromAxis for
 * incoming answers.
 */
package org.valrolix.client.qcm.aqssn.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converter for classes defined in package org.valrolix.common to AXIS-generated classes
 */
public class BeanConverter
{
    /**
     * qos must be non-null, since its getters are called directly. The five numeric and limit
     * fields are copied as they are.
     */
    public static QosCharacteristics toAxis( org.valrolix.common.QosCharacteristics qos )
    {
        QosCharacteristics result = new QosCharacteristics();
        result.setMaxDelay( qos.getMaxDelay() );
        result.setMaxJitter( qos.getMaxJitter() );
        result.setMaxLoss( qos.getMaxLoss() );
        result.setPeakBitRate( qos.getPeakBitRate() );
        result.setPacketSize( qos.getPacketSize() );

        return result;
    }

    /**
     * The reverse copy of the same five fields; it also needs a non-null argument.
     */
    public static org.valrolix.common.QosCharacteristics fromAxis( QosCharacteristics qos )
    {
        org.valrolix.common.QosCharacteristics result = new org.valrolix.common.QosCharacteristics();
        result.setMaxDelay( qos.getMaxDelay() );
        result.setMaxJitter( qos.getMaxJitter() );
        result.setMaxLoss( qos.getMaxLoss() );
        result.setPeakBitRate( qos.getPeakBitRate() );
        result.setPacketSize( qos.getPacketSize() );

        return result;
    }

    public static DataStream toAxis( org.valrolix.common.DataStream data )
    {
        DataStream result = new DataStream();
        result.setDestinationPort( data.getDestinationPort() );
        result.setSendFlowId( data.getSendFlowId() );
        result.setRecvFlowId( data.getRecvFlowId() );
        result.setRecvStrength( data.getRecvStrength() );
        result.setSendStrength( data.getSendStrength() );
        result.setSourcePort( data.getSourcePort() );
        result.setTransportProtocol( data.getTransportProtocol() );
        // When the list is null, the array setter is never called, so the Axis bean keeps its own
        // default.
        if( data.getQosCharacteritics() != null )
        {
            // The array is sized from the list, and i advances in the loop update. A two-element
            // list fills slots 0 and 1 in iteration order.
            QosCharacteristics[] qosArray = new QosCharacteristics[ data.getQosCharacteritics().size() ];
            int i = 0;
            for( Iterator qosIter = data.getQosCharacteritics().iterator(); qosIter.hasNext(); i++)
            {
                // The cast requires every list element to be a common QosCharacteristics; anything
                // else throws ClassCastException.
                org.valrolix.common.QosCharacteristics qos = ( org.valrolix.common.QosCharacteristics )qosIter.next();
                qosArray[ i ] = toAxis( qos );
            }
            result.setQosCharacteritics( qosArray );
        }

        return result;
    }

    public static org.valrolix.common.DataStream fromAxis( DataStream data )
    {
        org.valrolix.common.DataStream result = new org.valrolix.common.DataStream();
        result.setDestinationPort( data.getDestinationPort() );
        result.setSendFlowId( data.getSendFlowId() );
        result.setRecvFlowId( data.getRecvFlowId() );
        result.setRecvStrength( data.getRecvStrength() );
        result.setSendStrength( data.getSendStrength() );
        result.setSourcePort( data.getSourcePort() );
        result.setTransportProtocol( data.getTransportProtocol() );
        if( data.getQosCharacteritics() != null )
        {
            // The array is rebuilt as a new ArrayList in array order. A null array leaves the list
            // setter uncalled.
            List qosList = new ArrayList();
            QosCharacteristics[] qosArray = data.getQosCharacteritics();
            for( int i = 0; i < qosArray.length; i++ )
            {
                qosList.add( fromAxis( qosArray[ i ] ) );
            }
            result.setQosCharacteritics( qosList );
        }

        return result;
    }

    public static QoSRequest toAxis( org.valrolix.common.QoSRequest req )
    {
        // A null request yields null, so RemoteAQSSN sends a null request to the stub.
        if( req == null )
            return null;

        QoSRequest result = new QoSRequest();
        result.setApplicationType( req.getApplicationType() );
        result.setUserClass( req.getUserClass() );
        result.setDestinationIP( req.getDestinationIP() );
        result.setPassword( req.getPassword() );
        result.setSourceIP( req.getSourceIP() );
        result.setUserId( req.getUserId() );
        if( req.getDataStreamList() != null )
        {
            // Each DataStream in the list becomes one array slot, converted with its nested QoS
            // entries.
            DataStream[] dataArray = new DataStream[ req.getDataStreamList().size() ];
            int i = 0;
            for( Iterator dataIter = req.getDataStreamList().iterator(); dataIter.hasNext(); i++ )
            {
                org.valrolix.common.DataStream data = ( org.valrolix.common.DataStream)dataIter.next();
                dataArray[ i ] = toAxis( data );
            }
            result.setDataStreamList( dataArray );
        }

        return result;
    }

    public static org.valrolix.common.QoSAnswer fromAxis( QoSAnswer ans )
    {
        // A null answer from the server is returned as null.
        if( ans == null )
            return null;

        org.valrolix.common.QoSAnswer result = new org.valrolix.common.QoSAnswer();
        result.setDestinationIP( ans.getDestinationIP() );
        result.setSessionId( ans.getSessionId() );
        result.setSourceIP( ans.getSourceIP() );
        // The session id and both IPs are copied before the streams are rebuilt. A null stream
        // array leaves the list unset.
        if( ans.getDataStreamList() != null )
        {
            List dataList = new ArrayList();
            DataStream[] dataArray = ans.getDataStreamList();
            for( int i = 0; i < dataArray.length; i++ )
            {
                dataList.add( fromAxis( dataArray[ i ] ) );
            }
            result.setDataStreamList( dataList );
        }

        return result;
    }
}
