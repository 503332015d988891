/*
 * Link option type for this protocol that adds nothing to DTLinkOption.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.link.dt.DTLinkOption

class XLinkHSOption : DTLinkOption() {

}
