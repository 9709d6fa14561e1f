package net.obvaza.mgmt;

import java.io.File;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * Hands out the one shared model; at the first use it is read from the saved file, if there is
 * one.
 */
public class ModelFactory {
	private static final ModelFactory instance = new ModelFactory();
	private final Logger logger = Logger.getLogger(ModelFactory.class);
	private AbstractModel model;

	public static ModelFactory getInstance() {
		return instance;
	}

	/**
	 * Synchronized, so concurrent first calls read the file once and share one model.
	 */
	public synchronized AbstractModel getModelInstance() {
		if (model == null) {
			File file = AbstractModel.getFile();
			try {
				model = file.isFile() ? JAXB.unmarshal(file, AbstractModel.class) : new AbstractModel();
			} catch (DataBindingException e) {
				logger.error("Could not read the saved model '" + file + "'.", e);
				model = new AbstractModel();
			}
		}
		return model;
	}
}
