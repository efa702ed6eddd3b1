package com.zenvonor.x3.runtime.bundle.mailclient;

import com.zenvonor.x3.shared.bundles.services.IServiceMail;

/**
 * Service du bundle mail (com.zenvonor.x3.runtime.bundle.mail.CMail)<br>
 * <br>
 * Package du service atomique<br>
 * package com.zenvonor.x3.runtime.bundle.mailclient ; <br>
 */
public interface IServiceMailInternal extends IServiceMail {

}
