package com.zenvonor.x3.comm.x3;

import com.zenvonor.x3.comm.x3.testers.CTesterCommX3;
import com.zenvonor.x3.shared.bundles.CActivatorBase3;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import org.osgi.framework.BundleContext;

/**
 * Extension to CActivatorBase3 that starts the CommX3 service and the resources service,
 * and registers the CommX3 console command.
 */
public class CActivatorCommX3 extends CActivatorBase3
{

  private CCommX3ServiceImpl pServicesCommX3 ;

  private CServiceResourcesImpl pServiceResourcesImpl;

  /**
   * {@inheritDoc}
   * @see com.zenvonor.x3.shared.bundles.CActivatorBase3#doStart(org.osgi.framework.BundleContext)
   */
  public void doStart(BundleContext context) throws Exception
  {
    this.setBundleContext(context);
    
    this.logDoStart();
    
    // The CommX3 service is obtained before the resources service starts, and doStop relies on
    // this field being set.
    pServicesCommX3 = CCommX3ServiceImpl.getCommX3( System.getProperty( "all.host.installtoolpath" ) );
    
    //Call the resources start
    this.doStartServiceResources(context);
    //Get CommX3 resources:
    CCommX3Resources wCommX3Resources = (CCommX3Resources) this.getServiceResources().getResources(this.getX3Context().getServiceConfig().getInstallLang());
    //Now register the Console command:
    CCommandConsoleCommX3 wConsoleCmdeCommX3 = new CCommandConsoleCommX3(wCommX3Resources);
    // The resources cast to CCommX3Resources must be fetched before this point, so
    // doStartServiceResources has to run before the console command is built.
    this.consoleCommandRegister(wConsoleCmdeCommX3);

    /*
     *  Initialisation of the tester pool admin.
     */
    CTesterCommX3.getCTesterPoolAdmin();

    this.logDoStartEnd();
  }

  /**
   * {@inheritDoc} 
   * @see com.zenvonor.x3.shared.bundles.CActivatorBase3#doStop(org.osgi.framework.BundleContext)
   */
  public void doStop(BundleContext context) throws Exception
  {
    // Only the CommX3 service is ended here, and the resources service and console command are not
    // released in this method.
    pServicesCommX3.endService();
  }

  /**
   * Start the Service Resources
   * @throws Exception
   */
  private void doStartServiceResources(BundleContext context) throws Exception
  {
    String wServiceId = this.getServiceResourcesId();
    this.log("doStartServiceResources [%s]", wServiceId);
    // The resources service is created here, and getServiceResources returns null until this
    // assignment.
    pServiceResourcesImpl = new CServiceResourcesImpl();
    pServiceResourcesImpl.initService();
    this.log("Create the service [%s] in [%s]", wServiceId, this.getBundleSymbolicName());
    this.log("doStartServiceResources OK");
  }


  public IServiceResources getServiceResources()
  {
    return pServiceResourcesImpl;
  }

  public String getServiceResourcesId()
  {
    // The resources service is identified by the implementation class name.
    return CServiceResourcesImpl.class.getName();
  }

}
