# Read by catalina.sh: the classes of the log formatter (com.zenvonor.tomcat) on the system class
# path, where java.util.logging finds them. Only those: the listener and the valve, in lib/ with
# the rest of the common module, need Tomcat's classes, which the system class path lacks.
CLASSPATH="$CATALINA_BASE/formatter"
