package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.zenvonor.x3.shared.bundles.CClassMapper;
import com.zenvonor.x3.shared.bundles.CRuntimeException;
import com.zenvonor.x3.shared.bundles.CToolObjectBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * L'outil reflection du service Deamon fait le lien entre les classes, les methodes et les objets.
 * C est un outil package.
 */
public class CToolReflection extends CToolObjectBase {

  /** Alias prefix. */
  public static final String ALIAS_PREFIX = "&";

  /** Trace labels. */
  private static final String LIB_COMPARISON = "Comparison";
  private static final String LIB_CONSTRUCTOR = "constructor";
  private static final String LIB_FOUND = "Found";
  private static final String LIB_METHOD = "Method";
  private static final String LIB_METHOD_FM = "findMethod";
  private static final String LIB_METHOD_FMIL = "findMethodInList";
  private static final String LIB_METHOD_NI = "newInstance";
  private static final String LIB_SIGNATURE = "Signature";

  /** Resource key. */
  private static final String MESS_CLASS_ERROR = "error.reflect.class.error";
  private static final String MESS_CONSTRUCTOR_ABSTRACT = "error.reflect.constructor.abstract";
  private static final String MESS_CONSTRUCTOR_ACCESS = "error.reflect.constructor.access";
  private static final String MESS_CONSTRUCTOR_ERROR = "error.reflect.constructor.error";
  private static final String MESS_CONSTRUCTOR_EXCEPTION = "error.reflect.constructor.exception";
  private static final String MESS_CONSTRUCTOR_NOT_FOUND = "error.reflect.constructor.not.found";
  private static final String MESS_CONSTRUCTOR_PARAMETERS = "error.reflect.constructor.parameters";

  private static final String MESS_INSTANCE_ERROR = "error.reflect.instance.error";
  private static final String MESS_LINKAGE_ERROR = "error.reflect.linkage.error";
  private static final String MESS_METHOD_ACCESS = "error.reflect.method.access";
  private static final String MESS_METHOD_EXCEPTION = "error.reflect.method.exception";
  private static final String MESS_METHOD_NAME_NULL = "error.reflect.method.name.null";
  private static final String MESS_METHOD_NOT_FOUND = "error.reflect.method.not.found";
  private static final String MESS_METHOD_PARAMETERS = "error.reflect.method.parameters";
  /** Resource key. */
  private static final String MESS_TRY = "try.to.load";
  private static final String MESS_CURRENT_CL = "current.classloader";
  private static final String MESS_CLASS_IS_FOUND = "class.is.found";
  private static final String MESS_CLASS_NOT_FOUND = "class.not.found";
  private static final String MESS_CLASS_UNABLE_TO_FIND = "class.unable.to.find";
  private static final String MESS_CLASSNAME_NOT_VALID = "classname.not.valid";

  /**
   * Constructeur package.
   */
  CToolReflection() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void destroy() throws Exception {
    // Rien en plus
  }

  /**
   * Formate une trace avec une liste de classes.
   * 
   * @param aClasses a afficher.
   * @return trace.
   */
  private static String dumpClasses(Class<?>[] aClasses) {
    // Formats a list as "(0)java.lang.String,(1)int"; an empty array gives "".
    StringBuilder wSB = new StringBuilder();
    int wMax = aClasses.length;
    for (int i = 0; i < wMax; i++) {
      if (i > 0) {
        wSB.append(',');
      }
      wSB.append('(');
      wSB.append(i);
      wSB.append(')');
      wSB.append(aClasses[i].getName());
    }
    return wSB.toString();
  }

  /**
   * Recherche la classe java par son nom.
   * 
   * @param aClassName a rechercher.
   * @return classe.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  public static Class<?> findClass(String aClassName) throws Exception {

    // A null or empty name fails at once with code 104, before any class loader is touched.
    if ((aClassName == null) || (aClassName.length() == 0)) {
      String wMess = getResources().getMessage(MESS_CLASSNAME_NOT_VALID, aClassName);
      CDeamonException wException = new CDeamonException(CDeamonException.CLASS_ERROR, wMess);
      if (isReportOpened()) {
        getReport().addError(CToolReflection.class, wException);
      }
      throw wException;
    } else {
      // A name such as "&foo" is resolved through CClassMapper using "foo"; the result replaces
      // the name for every later lookup and message.
      if (aClassName.startsWith(ALIAS_PREFIX)) {
        aClassName = CClassMapper.getClassNameByAlias(aClassName.substring(1));
      }
      if (isReportOpened()) {
        String wFormat = getResources().getMessage(MESS_TRY);
        getReport().addComment(CToolReflection.class, wFormat, aClassName);
      }
      Class<?> wClass = null;
      String wCurrentClassLoaderId = null;
      try {
        // On tente d'abord avec le classLoader de l'instance en cours, en cas d'echec on fera une tentative à l'aide de l'extendsClassFinder de la fabrique
        ClassLoader wCurrentClassLoader = getServiceClassLoader().getClassLoader();
        wCurrentClassLoaderId = wCurrentClassLoader.toString();
        // DEBUG
        if (isReportOpened()) {
          String wFormat = getResources().getMessage(MESS_CURRENT_CL);
          getReport().addComment(CToolReflection.class, wFormat, wCurrentClassLoaderId);
        }
        // Passing true runs the class's static initializers now, so initializer failures surface
        // here and trigger the fallback lookup.
        wClass = Class.forName(aClassName, true, wCurrentClassLoader);

        // DEBUG
        if (isReportOpened()) {
          String wFormat = getResources().getMessage(MESS_CLASS_IS_FOUND);
          getReport().addComment(CToolReflection.class, wFormat, aClassName, wClass != null);
        }
      } catch (CRuntimeException wRuntimeException) {
        if (isReportOpened()) {
          getReport().addError(CToolReflection.class, wRuntimeException);
        }
        // CRuntimeException is rethrown unchanged so it is not caught by the generic Throwable
        // branch below and sent down the fallback path.
        throw wRuntimeException;
      } catch (Throwable wFirstException) {
        // Enfin c'est un avertissement. La recherche ne vas pas s'arreter ...
        if (isReportOpened()) {
          String wFormat = getResources().getMessage(MESS_CLASS_NOT_FOUND);
          getReport().addWarning(CToolReflection.class, wFormat, wCurrentClassLoaderId, aClassName);
          getReport().addError(CToolReflection.class, wFirstException);
        }
        try {
          // Tentative suivante avec le class loader dedie de la fabrique.
          wClass = getExtendsClassFinder().forName(aClassName, getReport());
        } catch (CRuntimeException wRuntimeException) {
          if (isReportOpened()) {
            getReport().addError(CToolReflection.class, wRuntimeException);
          }
          throw wRuntimeException;
        } catch (Throwable wSecondException) {
          // Only the first failure decides the reported exception; the fallback finder's failure
          // is passed along but does not shape the message or code.
          throwFinClassException(wFirstException, wSecondException, aClassName);
        }
      }
      // Reached when forName or the extended finder returns null without throwing; this is
      // reported as "unable to find" with code 104.
      if (wClass == null) {
        // Aucune classe trouvee.
        String wMess = getResources().getMessage(MESS_CLASS_UNABLE_TO_FIND, aClassName);
        CDeamonException wException = new CDeamonException(CDeamonException.CLASS_ERROR, wMess);
        if (isReportOpened()) {
          getReport().addError(CToolReflection.class, wException);
        }
        throw wException;
      }
      return wClass;
    }

  }

  /**
   * Recherche la constructeur (initiale) par la liste des types des parametres.
   * 
   * @param aObjectClass classe de l'objet a instancier.
   * @param aSignature signature de la liste des parametres.
   * @return constructeur.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  public static Constructor<?> findConstructor(Class<?> aObjectClass, CCallSignature aSignature) throws Exception {
    Constructor<?> wConstructor = null;
    try {
      // Recherche au plus rapide.
      wConstructor = aObjectClass.getConstructor(aSignature.getArray());
    } catch (NoSuchMethodException e) {
      // Sinon recherche plus approfondie parmi les constructeurs publics.
      Constructor<?>[] wConstructors = aObjectClass.getConstructors();
      for (int i = 0; i < wConstructors.length; i++) {
        if (aSignature.equals(wConstructors[i].getParameterTypes())) {
          wConstructor = wConstructors[i];
          // If several public constructors match, the first in getConstructors order wins, and
          // that order is not fixed by the JVM.
          break;// Premier constructeur trouve.
        }
      }
      if (wConstructor == null) {
        String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_NOT_FOUND, aSignature.dumpSignature(),
            aObjectClass.getName());
        throw new CDeamonException(CDeamonException.CONSTRUCTOR_NOT_FOUND, wMess);
      }
    }
    // Mise a jour de la signature "vrais" types si le constructeur est trouve.
    aSignature.setTrueSignature(wConstructor.getParameterTypes());
    return wConstructor;
  }

  /**
   * Recherche la methode d'un objet par signature.
   * 
   * @param aObjectClass classe de l'objet.
   * @param aMethodName nom de la methode.
   * @param aSignature liste des signatures.
   * @return methode.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  public static Method findMethod(Class<?> aObjectClass, String aMethodName, CCallSignature aSignature) throws Exception {

    // DEBUG
    traceFindMethod(aMethodName, aSignature);
    Method wMethod = null;
    try {
      // Recherche au plus rapide.
      wMethod = aObjectClass.getMethod(aMethodName, aSignature.getArray());
    } catch (NullPointerException e) {
      String wMess = getResources().formatMessage(MESS_METHOD_NAME_NULL, aObjectClass.getName());
      throw new CDeamonException(CDeamonException.METHOD_NOT_FOUND, wMess, e);
    } catch (NoSuchMethodException e) {
      // Sinon recherche plus approfondie (methodes publiques et conversions).
      wMethod = findMethodInList(aObjectClass.getMethods(), aMethodName, aSignature);
      if (wMethod == null) {
        String wMess = getResources().formatMessage(MESS_METHOD_NOT_FOUND, aMethodName, aSignature.dumpSignature(),
            aObjectClass.getName());
        throw new CDeamonException(CDeamonException.METHOD_NOT_FOUND, wMess, e);
      }
    }
    // Mise a jour de la signature "vrais" types si la methode est trouvee.
    aSignature.setTrueSignature(wMethod.getParameterTypes());
    // DEBUG
    traceFindMethodAfter(aSignature);
    return wMethod;
  }

  /**
   * Recherche la methode dans la liste des methodes par signatures, avec conversion d'objets.
   * 
   * @param aMethods liste des methodes.
   * @param aMethodName nom de la methode.
   * @param aSignature liste des signatures.
   * @return methode.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  private static Method findMethodInList(Method[] aMethods, String aMethodName, CCallSignature aSignature)
      throws Exception {
    // A strict pass without Object widening runs first, so a specific overload beats one taking
    // Object; only if nothing matches is the looser ACCEPTOBJECT pass run.
    Method wMethod = findMethodInList(aMethods, aMethodName, aSignature, ECallSignatureComparison.DONTACCEPTOBJECT);
    if (wMethod == null) {
      // retry
      wMethod = findMethodInList(aMethods, aMethodName, aSignature, ECallSignatureComparison.ACCEPTOBJECT);
    }
    return wMethod;
  }

  /**
   * Recherche la methode dans la liste des methodes par signatures, avec acceptation d'objet.
   * 
   * @param aMethods liste des methodes.
   * @param aMethodName nom de la methode.
   * @param aSignature liste des signatures.
   * @param aSignatureComparison modalité de comparaison des signatures.
   * @return methode.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  private static Method findMethodInList(Method[] aMethods, String aMethodName, CCallSignature aSignature,
      ECallSignatureComparison aSignatureComparison) throws Exception {
    Method wMethod = null;
    int wMax = aMethods.length;
    for (int i = 0; i < wMax; i++) {
      // Within one pass, an exact-name method is taken only if it comes earlier in the array than
      // a case-insensitive one; whichever matching method comes first ends the loop.
      if (aMethods[i].getName().equals(aMethodName)) {
        if (aSignature.compareWithArray(aMethods[i].getParameterTypes(), aSignatureComparison)) {
          // On a trouve avec une recherche stricte.
          wMethod = aMethods[i];
          break;// Premiere methode trouvee.
        }
      } else if (aMethods[i].getName().equalsIgnoreCase(aMethodName)) {
        // Avec des minuscules ou majuscules qui ne comptent pas.
        if (aSignature.compareWithArray(aMethods[i].getParameterTypes(), aSignatureComparison)) {
          wMethod = aMethods[i];
          break;// Premiere methode trouvee.
        }
      }
    }
    // DEBUG
    traceFindMethodInList(wMethod, aSignatureComparison);
    return wMethod;
  }

  /**
   * Appel reflechi de la methode associee a un objet. Le resultat est transforme par la signature si
   * l'appel est OK.
   * 
   * @param aMethod methode a invoquer.
   * @param aObjectInst objet sur lequel est reflechi l'appel.
   * @param aSignature signatures des parametres.
   * @param aParamsValues valeurs des parametres.
   * @return resultat.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  public static Object invoke(Method aMethod, Object aObjectInst, CCallSignature aSignature, Object... aParamsValues) throws Exception {
    Object wResult;
    try {
      // Conversion des parametres d'appel.
      wResult = aMethod.invoke(aObjectInst, aSignature.processParams(aParamsValues));
      // Conversion des parametres "InvOut".
      aParamsValues = aSignature.processParamsInv(aParamsValues);
      // Modification du resultat d'appel.
      wResult = aSignature.processResult(wResult);
    } catch (IllegalAccessException e) {
      String wMess = getResources().formatMessage(MESS_METHOD_ACCESS, aMethod.getDeclaringClass().getName(), aMethod.getName(),
          aSignature.dumpTrueSignature());
      throw new CDeamonException(CDeamonException.METHOD_ACCESS, wMess, e);
    } catch (IllegalArgumentException e) {
      String wMess = getResources().formatMessage(MESS_METHOD_PARAMETERS, aMethod.getDeclaringClass().getName(), aMethod.getName(),
          aSignature.dumpTrueSignature());
      throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess, e);
    } catch (InvocationTargetException e) {
      // For method calls the target exception's cause chain is put in the message and e is chained
      // as the cause; newInstance instead adds the target as a complement.
      String wInvocationMess = CException.eCauseMessagesInString(e.getTargetException()); // Message propre.
      String wMess = getResources().formatMessage(MESS_METHOD_EXCEPTION, aMethod.getDeclaringClass().getName(), aMethod.getName(),
          aSignature.dumpTrueSignature(), wInvocationMess);
      // Liaison dans l'exception.
      CDeamonException wE = new CDeamonException(CDeamonException.METHOD_EXCEPTION, wMess, e);
      // Et exception.
      throw wE;
    } catch (NullPointerException e) {
      String wMess = getResources().formatMessage(MESS_INSTANCE_ERROR, aMethod.getDeclaringClass().getName(), aMethod.getName(),
          aSignature.dumpTrueSignature());
      throw new CDeamonException(CDeamonException.INSTANCE_ERROR, wMess, e);
    }
    return wResult;
  }

  /**
   * Ajoute une eventuelle exception d"invocation dans la liste des inclusions.
   * 
   * @param aAckCallException liste des inclusions a completer.
   * @param e exception.
   */
  private static void appendInvocationComplement(CDeamonException aAckCallException, InvocationTargetException e) {
    if (e.getTargetException() != null) {
      aAckCallException.addComplement(e.getTargetException());
    }
  }

  /**
   * Instantiation par le constructeur associe a une classe.
   * 
   * @param aConstructor constructeur a invoquer.
   * @param aSignature signatures des parametres.
   * @param aParamsValues valeurs des parametres.
   * @return instance nouvelle.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  public static Object newInstance(Constructor<?> aConstructor, CCallSignature aSignature, Object... aParamsValues) throws Exception {
    // DEBUG
    traceNewInstance(aConstructor, aSignature, aParamsValues);
    try {
      // Conversion des parametres d'appel.
      Object wObjectInst = aConstructor.newInstance(aSignature.processParams(aParamsValues));
      // Conversion des parametres "InvOut".
      aParamsValues = aSignature.processParamsInv(aParamsValues);
      return wObjectInst;
    } catch (IllegalAccessException e) {
      String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_ACCESS, aConstructor.getDeclaringClass().getName(), aConstructor.getName(),
          aConstructor.getDeclaringClass().getName(), aSignature.dumpTrueSignature());
      throw new CDeamonException(CDeamonException.CONSTRUCTOR_ACCESS, wMess, e);
    } catch (IllegalArgumentException e) {
      String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_PARAMETERS, aConstructor.getName(), aSignature.dumpTrueSignature(),
          aConstructor.getDeclaringClass().getName());
      throw new CDeamonException(CDeamonException.PARAMETERS_ERROR, wMess, e);
    } catch (InstantiationException e) {
      String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_ABSTRACT, aConstructor.getName(), aSignature.dumpTrueSignature(),
          aConstructor.getDeclaringClass().getName());
      throw new CDeamonException(CDeamonException.CONSTRUCTOR_ERROR, wMess, e);
    } catch (InvocationTargetException e) {
      String wInvocationMess = CException.eCauseMessagesInString(e); // Message propre.
      String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_EXCEPTION, aConstructor.getName(), aSignature.dumpTrueSignature(),
          aConstructor.getDeclaringClass().getName(), wInvocationMess);
      // No cause is chained here; the constructor's own exception is attached only through
      // appendInvocationComplement.
      CDeamonException wE = new CDeamonException(CDeamonException.CONSTRUCTOR_EXCEPTION, wMess);
      appendInvocationComplement(wE, e);
      // Et exception.
      throw wE;
    } catch (ExceptionInInitializerError e) {
      String wMess = getResources().formatMessage(MESS_CONSTRUCTOR_ERROR, aConstructor.getName(), aSignature.dumpTrueSignature(),
          aConstructor.getDeclaringClass().getName());
      throw new CDeamonException(CDeamonException.CONSTRUCTOR_ERROR, wMess, e);
    }
  }

  /**
   * Construit, trace et leve l'exception de classe introuvable.
   * 
   * @param aFirstException exception initiale.
   * @param aSecondException exception de la seconde tentative (non utilisee).
   * @param aClassName nom de la classe.
   * @throws Exception si erreur.
   */
  private static void throwFinClassException(Throwable aFirstException, Throwable aSecondException, String aClassName) throws Exception {
    CDeamonException wException = null;
    if (aFirstException instanceof ClassNotFoundException) {
      String wMess = getResources().formatMessage(MESS_CLASS_ERROR, aClassName);
      wException = new CDeamonException(CDeamonException.CLASS_ERROR, wMess, aFirstException);
    }
    // LinkageError is checked after ClassNotFoundException, but the two do not overlap, so at most
    // one of them sets the exception.
    if (aFirstException instanceof LinkageError) {
      // Par exemple UnsatisfiedLinkError si une librairie native dependante est absente.
      String wMess = getResources().formatMessage(MESS_LINKAGE_ERROR, aClassName);
      wException = new CDeamonException(CDeamonException.LINKAGE_ERROR, wMess, aFirstException);
    }
    // Sinon.
    if (wException == null) {
      wException = new CDeamonException(CDeamonException.CLASS_ERROR, aFirstException);
    }
    if (isReportOpened()) {
      getReport().addError(CToolReflection.class, wException);
    }
    throw wException;
  }

  /**
   * Tracage d'une methode.
   * 
   * @param aMethodName nom de la methode.
   * @param aSignature signatures.
   */
  private static void traceFindMethod(String aMethodName, CCallSignature aSignature) throws Exception {

    ITracer wTracer = getTracer();

    boolean wTraceDebugOn = wTracer.isTraceDebugOn();

    boolean wReportOpened = isReportOpened();
    if (wReportOpened || wTraceDebugOn) {

      // The buffer taken from the tracer is always handed back by pushTraceBuffer at the end of
      // this block; keep that pairing if you add any early exit.
      CTraceBuffer wTB = wTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_FM);

      wTB.appendDescr(LIB_METHOD, aMethodName);
      // This shows the requested signature before conversion; traceFindMethodAfter shows the true
      // types once the method is resolved.
      wTB.appendDescr(LIB_SIGNATURE, aSignature.dumpSignature());

      if (wTraceDebugOn) {
        wTracer.trace(CToolReflection.class, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(CToolReflection.class, wTB.toString());
      }

      wTracer.pushTraceBuffer(wTB);
    }

  }

  /**
   * Tracage d'une methode apres convertion de signature.
   * 
   * @param aSignature signatures.
   */
  private static void traceFindMethodAfter(CCallSignature aSignature) throws Exception {

    ITracer wTracer = getTracer();

    boolean wTraceDebugOn = wTracer.isTraceDebugOn();

    boolean wReportOpened = isReportOpened();
    if (wReportOpened || wTraceDebugOn) {

      CTraceBuffer wTB = wTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_FM);

      wTB.appendDescr(LIB_SIGNATURE, aSignature.dumpTrueSignature());

      if (wTraceDebugOn) {
        wTracer.trace(CToolReflection.class, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(CToolReflection.class, wTB.toString());
      }

      wTracer.pushTraceBuffer(wTB);
    }

  }

  /**
   * Tracage de recherche d'une methode dans une liste.
   * 
   * @param aMethod methode eventuellement trouvee.
   * @param aSignatureComparison modalité de comparaison des signatures.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  private static void traceFindMethodInList(Method aMethod, ECallSignatureComparison aSignatureComparison) throws Exception {

    ITracer wTracer = getTracer();

    boolean wTraceDebugOn = wTracer.isTraceDebugOn();

    boolean wReportOpened = isReportOpened();
    if (wReportOpened || wTraceDebugOn) {

      CTraceBuffer wTB = wTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_FMIL);

      wTB.appendDescr(LIB_COMPARISON, aSignatureComparison.name());

      boolean wFound = (aMethod != null);
      wTB.appendDescr(LIB_FOUND, wFound);

      if (wFound) {
        wTB.appendDescr(LIB_SIGNATURE, dumpClasses(aMethod.getParameterTypes()));
      }

      if (wTraceDebugOn) {
        wTracer.trace(CToolReflection.class, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(CToolReflection.class, wTB.toString());
      }

      wTracer.pushTraceBuffer(wTB);
    }

  }

  /**
   * Tracage d'un constructeur.
   * 
   * @param aConstructor constructeur.
   * @param aSignature signatures.
   * @param aParamsValues valeurs des parametres.
   * @throws Exception si Exception technique.
   * @see CRuntimeException
   */
  private static void traceNewInstance(Constructor<?> aConstructor, CCallSignature aSignature, Object... aParamsValues) throws Exception {

    ITracer wTracer = getTracer();

    boolean wTraceDebugOn = wTracer.isTraceDebugOn();

    boolean wReportOpened = isReportOpened();
    if (wReportOpened || wTraceDebugOn) {

      CTraceBuffer wTB = wTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_NI);

      wTB.appendDescr(LIB_CONSTRUCTOR, aConstructor.getName());
      // Signature demandee.
      wTB.appendDescr(LIB_SIGNATURE, aSignature.dumpSignature());

      if (wTraceDebugOn) {
        wTracer.trace(CToolReflection.class, 9, wTB);
      }
      if (wReportOpened) {
        getReport().addTrace(CToolReflection.class, wTB.toString());
      }

      wTracer.pushTraceBuffer(wTB);
    }

  }

}
