package com.ralrilix.framework.data;

/**
 * The database of the web-service synchronised models: base.PzDatabase with its model list typed
 * as PzDataModel, which PzWebService reads.
 */
public abstract class PzDatabase extends com.ralrilix.framework.base.PzDatabase<PzDataModel> {
}
