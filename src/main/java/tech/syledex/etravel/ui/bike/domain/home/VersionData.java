/*
 * Wrapper holding one UpdataInfo, and UpdataResult carries it as its payload.
 */
package tech.syledex.etravel.ui.bike.domain.home;

import tech.syledex.etravel.ui.bike.domain.result.UpdataInfo;

public class VersionData {

    public UpdataInfo data;
}
