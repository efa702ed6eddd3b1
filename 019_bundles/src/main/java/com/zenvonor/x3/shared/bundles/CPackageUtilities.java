package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CCallerContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Description of class CPackageUtilities :<br>
 * Utilities to manage the package loading.
 * <p>
 *
 */
public class CPackageUtilities
  {
  // --
  private static final String LIB_NBPACKAGES= "nbPackages=[%d]";
  private static final String LIB_PACKAGE   = "idx=[%d] id=[%s]";

  // --
  public static final boolean WITH_SAGE_FILTER= true;

  public static final String PREFIX_COM_IXVODEX = "com.ixvodex";
  public static final String PREFIX_COM_SAGE   = "com.zenvonor";

  // -- Methods

  /**
   * Check if the package fully qualified name is part of visible packages.<br>
   *
   * @param aPackageName
   * @return true if it is.
   */
  public static boolean isPackageInCallerVisiblePackages(String aPackageName)
    {
    // Only packages already defined for the caller's class loader are listed, so a package that
    // exists but has not been loaded yet is reported as absent.
    Package[] wCallerVisiblePackages= Package.getPackages();
    if(wCallerVisiblePackages!=null && wCallerVisiblePackages.length>0)
      {
      for(Package wPackage : wCallerVisiblePackages)
        if(wPackage.getName().equals(aPackageName)) return true;
      }
    return false;
    }

  /**
   * return a trace of visible packages with additionnal filter optionnal flag.
   *
   * @param aWithSageFilter
   * @return
   */
  public static String dumpCallerVisiblePackages(boolean aWithSageFilter)
    {
    return addCallerVisiblePackagesInSB(new StringBuilder(),aWithSageFilter).toString();
    }

  /**
   * Add in aSB a trace of visible packages with additionnal filter optionnal flag.
   *
   * @param aSB
   * @param aWithSageFilter
   * @return
   */
  public static StringBuilder addCallerVisiblePackagesInSB(StringBuilder aSB,boolean aWithSageFilter)
    {
    //
    Class<?> wCaller= CCallerContext.getCaller();

    //
    aSB.append(String.format("Visible packages from caller [%s]:",wCaller.toString()));
    aSB.append('\n');
    aSB.append(String.format("List packages with \"Sage\" filter [%b].",aWithSageFilter));

    return addListOfPackagesInSB(aSB,aWithSageFilter,Package.getPackages());
    }

  // Utilities
  public static StringBuilder addListOfPackagesInSB(StringBuilder aSB,boolean aWithSageFilter,Package[] wPackagesArray)
    {
    //
    List<String> wList= prepareListOfPackages(aWithSageFilter, wPackagesArray);

    //
    Iterator<String> wPackagesInfo= wList.iterator();
    while(wPackagesInfo.hasNext())
      {
      aSB.append("\n   - ").append(wPackagesInfo.next());
      }
    return aSB;
    }


  static List<String> prepareListOfPackages(boolean aWithSageFilter, Package[] wPackagesArray)
    {
    //
    TreeSet<Package> wTreeSet= new TreeSet<Package>(new CPackageComparator());
    // Sorting by name gives a stable order. The TreeSet also removes packages whose names are
    // equal.
    int wMax=wPackagesArray.length;
    for(int wI=0;wI<wMax;wI++)wTreeSet.add(wPackagesArray[wI]);

    Iterator<Package> wPackages= wTreeSet.iterator();

    //
    List<String> wList= new ArrayList<String>();

    // The index counts only the packages kept by the filter, so the numbering has no gaps.
    int wI= 0;
    while(wPackages.hasNext())
      {
      String wName= wPackages.next().getName();
      if(aWithSageFilter)
        {
        if(!wName.startsWith(PREFIX_COM_SAGE) && !wName.startsWith(PREFIX_COM_IXVODEX)) continue;
        }
      wList.add(String.format(LIB_PACKAGE,wI,wName));
      wI++;
      }
    // The header goes in at index 0 after the loop, because the count is known only then. An empty
    // list with the filter off still gets "nbPackages=[0]".
    if(aWithSageFilter && wI==0)wList.add(0,"no Sage's packages is visible.");
    else wList.add(0,String.format(LIB_NBPACKAGES,wI));
    return wList;
    }
  }
