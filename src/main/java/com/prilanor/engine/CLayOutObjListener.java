/*
 * Declares hooks for a CLayoutObjXNA element: reading it from a DOM node, setup, drawing before
 * and after with a colour, new instances, disposal.
 */
package com.prilanor.engine;

import org.w3c.dom.Node;

public interface CLayOutObjListener {
	void onDrawElement( CLayoutObjXNA element, Color color );
	void onAfterDrawElement( CLayoutObjXNA element, Color color );
	void onInitElement( CLayoutObjXNA element  );
	void dispose( CLayoutObjXNA element);
	CLayoutObjXNA getNewInstance( GameActivity mainGame);
	void onLoadElement(String nodeName, CLayoutObjXNA element, Node node);
}
