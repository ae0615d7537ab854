/*
 * Loads the media type repository from the configured location into a Properties set and wraps it
 * in a new MediaTypeRepository on each call. A missing source or a read error surfaces as
 * QCMInitializationException.
 */
package org.valrolix.client.qcm.mediatyperepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.valrolix.client.qcm.QCMInitializationException;
import org.valrolix.client.qcm.QCMSettings;

/**
 * Builds the MediaTypeRepository from the file named by the mediaTypeRepository.location setting:
 * a file path, or else a resource on the classpath.
 */
public final class MediaTypeRepositoryFactory {

	private MediaTypeRepositoryFactory() {
	}

	public static MediaTypeRepository getMediaTypeRepository() throws QCMInitializationException {
		String location = QCMSettings.getInstance().getMediaTypeRepositoryLocation();
		Properties entries = new Properties();
		try {
			// A regular file at that path wins over a classpath resource; otherwise
			// getResourceAsStream gives null when nothing matches, which is handled just below.
			InputStream in = new File(location).isFile() ? new FileInputStream(location)
					: MediaTypeRepositoryFactory.class.getClassLoader().getResourceAsStream(location);
			if (in == null)
				throw new QCMInitializationException("No media type repository at " + location);
			try {
				entries.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new QCMInitializationException("Unable to read the media type repository " + location, e);
		}
		return new MediaTypeRepository(entries);
	}
}
