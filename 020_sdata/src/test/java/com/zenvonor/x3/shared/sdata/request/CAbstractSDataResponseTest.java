package com.zenvonor.x3.shared.sdata.request;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnoses;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;

import org.junit.jupiter.api.Test;

/**
 * The status of a reply whose content is diagnoses and whose status was never set is the highest
 * status code of the diagnoses.
 */
class CAbstractSDataResponseTest {

	@Test
	void diagnosesWithoutStatusGiveTheirCode() {
		CDiagnosis wDiag = new CDiagnosis();
		wDiag.setStatusCode(404);
		CDiagnoses wDiags = new CDiagnoses();
		wDiags.addDiagnosis(wDiag);
		// Anonymous subclass with no override: the abstract base decides the status alone.
		CAbstractSDataResponse wReply = new CAbstractSDataResponse() {
		};
		wReply.setContent(wDiags);
		// Status never set: the one diagnosis's 404 is the highest and gives NOTFOUND.
		assertEquals(CDefs.EHttpStatus.NOTFOUND, wReply.getStatus());
	}
}
