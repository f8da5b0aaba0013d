/*
 * Rewrites configuration property names per environment before SmallRye resolves them. Registered
 * namespaces are name prefixes. When a requested name starts with one, the current environment
 * identifier is inserted after that prefix. The rewritten name is used only if the context lists
 * it; otherwise the original name is looked up. The set of listed names is read from the context
 * once and then cached, and the helpers are created on demand when injection leaves them null.
 */
package ci.gouv.dgbf.extension.configuration.smallrye;

import ci.gouv.dgbf.extension.core.ArrayHelper;
import ci.gouv.dgbf.extension.core.CollectionHelper;
import ci.gouv.dgbf.extension.environment.Environment;

import io.smallrye.config.ConfigSourceInterceptor;
import io.smallrye.config.ConfigSourceInterceptorContext;
import io.smallrye.config.ConfigValue;

import jakarta.inject.Inject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import lombok.EqualsAndHashCode;

public class AbstractConfigSourceInterceptor implements ConfigSourceInterceptor {
    
	private static final Logger LOGGER = Logger.getLogger(AbstractConfigSourceInterceptor.class.getName());
    
    /**
     * Filled on the first namespace match and never refreshed, so names added to the context later
     * are not seen by exists.
     */
    Collection<String> propertiesNames;
    /**
     * When this is null or empty, getValue passes every name through unchanged.
     */
    Collection<EnvironmentNamespace> environmentsNamespaces;
    
    @Inject CollectionHelper collectionHelper;
    @Inject ArrayHelper arrayHelper;

    public AbstractConfigSourceInterceptor() {
    	LOGGER.config("Configuration source interceptor instance has been created.");
    }
    
    @Override
    public ConfigValue getValue(ConfigSourceInterceptorContext context, String name) {
    	if(collectionHelper().isEmpty(environmentsNamespaces))
    		return context.proceed(name);
    	
    	// The first matching namespace decides; falls back to the original name if the environment-specific one is not defined
    	var computedName = name;
		// A HashSet has no defined order, so when several prefixes match a name, which one wins is
		// not predictable.
		for(EnvironmentNamespace environmentNamespace : environmentsNamespaces) {
			if(!environmentNamespace.contains(computedName))
				continue;
			// Example: prefix "app.", identifier "dev" and name "app.url" give "app.dev.url".
			computedName = environmentNamespace.computeName(computedName);
			if(!exists(context, computedName, getPropertiesNames(context)))
				computedName = name;
			return context.proceed(computedName);
		}
		   
		return context.proceed(name);
    }
    
	/**
	 * Synchronized so that concurrent first lookups do not both fill the shared set.
	 */
	synchronized Collection<String> getPropertiesNames(ConfigSourceInterceptorContext context) {
    	if(propertiesNames == null) {
    		propertiesNames = new HashSet<>();
    		Iterator<String> iterator = context.iterateNames();
            while (iterator.hasNext()) {
            	propertiesNames.add(iterator.next());
            }
    	}
    	return propertiesNames;
    }
    
    Collection<EnvironmentNamespace> environmentsNamespaces() {
    	if(environmentsNamespaces == null)
    		environmentsNamespaces = new HashSet<>();
    	return environmentsNamespaces;
    }
    
    protected AbstractConfigSourceInterceptor addEnvironmentsNamespaces(Collection<EnvironmentNamespace> environmentsNamespaces) {
    	if(!collectionHelper().isEmpty(environmentsNamespaces))
    		environmentsNamespaces().addAll(environmentsNamespaces);
    	return this;
    }
    
    protected AbstractConfigSourceInterceptor addEnvironmentsNamespaces(EnvironmentNamespace ... environmentsNamespaces) {
    	if(!arrayHelper().isEmpty(EnvironmentNamespace.class, environmentsNamespaces))
    		addEnvironmentsNamespaces(List.of(environmentsNamespaces));
    	return this;
    }
    
    Boolean exists(ConfigSourceInterceptorContext context,String name,Collection<String> propertiesNames) {
    	return propertiesNames.contains(name);
    }
    
    /**
     * Performs the same rewrite-or-fall-back step as one matching iteration of getValue, but for a
     * single given namespace.
     */
    ConfigValue process(ConfigSourceInterceptorContext context,String name,EnvironmentNamespace namespace) {
    	var computedName = name;
    	if(namespace.contains(computedName)) {
    		computedName = namespace.computeName(computedName);
    		if(!exists(context, computedName, getPropertiesNames(context)))
    			computedName = name;
    	}
    	return context.proceed(computedName);
    }
    
    CollectionHelper collectionHelper() {
    	if(collectionHelper == null)
    		collectionHelper = new CollectionHelper();
    	return collectionHelper;
    }
    
    ArrayHelper arrayHelper() {
    	if(arrayHelper == null)
    		arrayHelper = new ArrayHelper();
    	return arrayHelper;
    }
    
    /**
     * Equality is based on the prefix, so adding the same prefix twice keeps only one entry.
     */
    @EqualsAndHashCode
    protected class EnvironmentNamespace {
    	String prefix;
    	
    	public EnvironmentNamespace(String prefix) {
    		this.prefix = prefix;
    	}
    	
    	Boolean contains(String name) {
    		// An empty prefix matches every name.
    		return name.startsWith(prefix);
    	}
    	
    	// Inserts the current environment identifier right after the prefix
    	String computeName(String name){
    		// The name remains unchanged after the prefix, and a dot separates it from the
    		// identifier.
    		return prefix+Environment.getCurrent().getIdentifier()+"."+name.substring(prefix.length());
    	}
    } 
}
