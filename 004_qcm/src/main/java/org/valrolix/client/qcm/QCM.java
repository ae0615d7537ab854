package org.valrolix.client.qcm;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.valrolix.client.asig.Asig;
import org.valrolix.client.asig.IAsig;
import org.valrolix.client.qcm.bqcm.BQCM;
import org.valrolix.client.qcm.bqcm.BQCMEventHandler;
import org.valrolix.client.qcm.bqcm.BQCMStateHolder;
import org.valrolix.client.qcm.bqcm.ConnectionCharacteristicsHelper;
import org.valrolix.client.qcm.bqcm.IBQCM;
import org.valrolix.client.qcm.bqcm.QCMListener;
import org.valrolix.client.qcm.mediatyperepository.MediaTypeRepository;
import org.valrolix.client.qcm.mediatyperepository.MediaTypeRepositoryFactory;

/**
 * Static class from which the user retrieves a BQCM instance.
 */
public final class QCM {
    /** Logger */
    private static Logger logger = Logger.getLogger(QCM.class.getName());

    // Static code
    static {
        // Configure the proxy if needed
        ProxyUtils.configureProxyProperties();
    }

    /**
     * Doesn't allow to instanciate the class.
     */
    private QCM() {
    }

    /**
     * Returns a new BQCM bound to the given listener.
     * @param qcmListener a QCMListener (may not be null).
     * @return a new BQCM
     */
    public static IBQCM getBQCM(QCMListener qcmListener) throws QCMInitializationException {
        // Rejected before anything is created, so a null listener never triggers ASIG
        // initialization or the address dialog.
        if(qcmListener == null) {
            throw new IllegalArgumentException("QCMListener must not be null");
        }
        return getRealBQCM(qcmListener);
    }

    /**
     * Returns a new "on demand" BQCM.
     * @return a new "on demand" BQCM
     */
    public static IBQCM getOnDemandBQCM() throws QCMInitializationException {
        // An on-demand BQCM only gets the connection helper: it has no event handler, ASIG, state
        // holder or listener.
        BQCM bqcm = new BQCM();

        // Create and initialize the repository for the ConnectionCharacteristicsHelper
        ConnectionCharacteristicsHelper connHelper = new ConnectionCharacteristicsHelper();
        MediaTypeRepository mtr = MediaTypeRepositoryFactory.getMediaTypeRepository();

        connHelper.setMediaTypeRepository(mtr);

        bqcm.setConnectionCharacteristicsHelper(connHelper);

        return bqcm;
    }

    /**
     * Builds a fully wired BQCM. The event handler must exist before the ASIG because initAsig
     * receives it.
     */
    private static IBQCM getRealBQCM(QCMListener qcmListener) throws QCMInitializationException {
        // Instantiates the BQCM without initializing it
        BQCM bqcm = new BQCM();

        // Instantiates the BQCMEventHandler
        BQCMEventHandler evHandler = new BQCMEventHandler();

        bqcm.setEventHandler(evHandler);

        // Creates the ASIG
        IAsig asig = new Asig();

        // Retrieves the properties for the ASIG
        Properties asigProp = QCMSettings.getInstance().getAsigProperties();

        // These properties come from QCMSettings, which may ask the user to choose a local
        // address. When no address is found it throws RuntimeException, not
        // QCMInitializationException.
        logger.fine("Initialize ASIG with properties : " + asigProp);

        // Initializes the ASIG with the properties and the event handler
        try {
            asig.initAsig(asigProp, evHandler);
        } catch (Exception e) {
        	logger.log(Level.SEVERE, "Unable to initialize ASIG", e);
            // Any ASIG failure is wrapped, and the partly built BQCM is dropped.
            throw new QCMInitializationException(e);
        }

        bqcm.setAsig(asig);

        // Create and initialize the BQCMStateHolder that will have to be used by the bqcm and the
        // BQCMEventHandler
        BQCMStateHolder bqcmStateHolder = new BQCMStateHolder();

        // One state holder instance is shared by the BQCM and its event handler, so both see the
        // same state.
        bqcm.setBqcmStateHolder(bqcmStateHolder);
        evHandler.setBqcmStateHolder(bqcmStateHolder);

        // Create and initialize the repository for the ConnectionCharacteristicsHelper
        ConnectionCharacteristicsHelper connHelper = new ConnectionCharacteristicsHelper();
        MediaTypeRepository mtr = MediaTypeRepositoryFactory.getMediaTypeRepository();

        connHelper.setMediaTypeRepository(mtr);

        bqcm.setConnectionCharacteristicsHelper(connHelper);
        // The same helper instance is given to both, sharing one media type repository.
        evHandler.setConnectionCharacteristicsHelper(connHelper);

        bqcm.setQcmListener(qcmListener);

        return bqcm;
    }
}
