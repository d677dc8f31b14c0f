package com.belbelio.eclipse.licensemanager.ui;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Provides content assist for entering hostnames. This class uses a local list of hostnames to which it will suggest completions to. The list
 * is resolved in the background when getProposals is called.
 *
 */
public class HostnameContentProposalProvider implements IContentProposalProvider {

	/** 
	 * Map that contains all of the hostnames provided to initialise/getProposals. The value in the pair is used
	 * to indicate whether the hostname is reachable.
	 */
	
	private final Map<String, Boolean> hostnames = new HashMap<String, Boolean>();
	
	/**
	 * Initialise the local list of hostnames to suggest completions for
	 * @param hosts list of hosts (e.g. a list of existing hosts)
	 */
	public void initialise(List<String> hosts) {
		// Each name resolves on its own background thread, so this returns without waiting for any
		// lookup.
		for  (String host : hosts) {
			resolveHostname(host);
		}
		
		// Looking up the local canonical name can block, so it also runs off the caller's thread.
		Thread localhostResolver = new Thread("Resolving \"localhost\"") { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					resolveHostname(InetAddress.getLocalHost().getCanonicalHostName());
				} catch (UnknownHostException uhe) {
					// Not much we can do now...
				}
			}
		};
		localhostResolver.setDaemon(true);
		localhostResolver.setPriority(Thread.MIN_PRIORITY);
		localhostResolver.start();
	}
	
	/**
	 * Resolves the hostname and adds it to the local list
	 * 
	 * @param hostname
	 */
	private void resolveHostname(final String hostname) {
		
		// Names are lowercased so that differently cased spellings share one entry.
		final String hostnameLC = hostname.toLowerCase();
		synchronized(hostnames) {
			// Checking and reserving under one lock means each name starts at most one resolver
			// thread. A name whose lookup fails stays false: it is never retried and never
			// proposed.
			if (hostnames.containsKey(hostnameLC)) { // Hostname in process or already resolved
				return;
			}
			
			// Temporarily mark that we've reserved the hostname for resolution
			hostnames.put(hostnameLC, false);
		}
		
		Thread resolverThread = new Thread("Resolving \"" + hostnameLC + "\"") { //$NON-NLS-1$ //$NON-NLS-2$
			@edu.umd.cs.findbugs.annotations.SuppressWarnings("DE_MIGHT_IGNORE")
			@Override
			public void run() {
				try {
					// The addresses are discarded. Only whether the lookup succeeds matters.
					InetAddress.getAllByName(hostnameLC);
				} catch (UnknownHostException e) {
					// The hostname is unknown, but we don't want to log it as we are trying to resolve hostnames we are not sure about	
					return;
				}
				
				synchronized(hostnames) {
					hostnames.put(hostnameLC, true);
				}
			}
		};
		// Daemon threads, so pending lookups never keep the JVM alive.
		resolverThread.setDaemon(true);
		resolverThread.setPriority(Thread.MIN_PRIORITY);
		resolverThread.start();
	}
	
	/**
	 * @return list of the known hostnames that have been resolved successfully.
	 */
	private List<String> getResolvedHostnames() {

		// Get a copy of the hostnames that are resolved
		List<String> resolvedHostnames = new LinkedList<String>();
		synchronized(hostnames) {
			for (Map.Entry<String, Boolean> entry : hostnames.entrySet()) {
				if (entry.getValue().equals(true)) {
					resolvedHostnames.add(entry.getKey());
				}
			}
		}
		
		return resolvedHostnames;
	}
	
	/**
	 * Resolved domains are those that form part of a resolved hostname.
	 * 
	 * @return list of resolved domains based upon known and resolved hostnames. The returned list contains domains that are not guaranteed to be resolved. 
	 */
	private Set<String> getResolvedDomains() {
		
		// Create the set of domains
		Set<String> domains = new HashSet<String>();
		
		// Create a set of domains from the known, resolved hostnames
		List<String> resolvedHosts = getResolvedHostnames();
		for (String hostname : resolvedHosts) {
			
			// Split the hostname into its host and subdomains, if there is no domain then skip
			String[] parts = hostname.split("\\.");  //$NON-NLS-1$
			// Names with fewer than three labels, such as "host.com", contribute no domain.
			if (parts.length < 3) {
				continue;
			}
			
			// Start with the top-most domain
			String domain = parts[parts.length - 1];
			
			// Iterate down to the host, building up the domain each time
			for (int p = parts.length - 2 ; p > 0 ; p--) {
				domain = parts[p] + "." + domain; //$NON-NLS-1$ 
				domains.add(domain);
			}
		}
		
		return domains;
	}
	
	@Override
	public IContentProposal[] getProposals(String contents, int position) {
	
		// The position argument is not used; the whole field content is matched.
		List<IContentProposal> proposals = new LinkedList<IContentProposal>();
		
		// Empty input gives no proposals and starts no lookups.
		if (contents.length() == 0) { // Nothing to complete
			return proposals.toArray(new IContentProposal[0]);
		}
		
		// Firstly, attempt to resolve any of the typed hostnames that have domains that we already know and use
		String normalisedContents = contents;
		// Turns typed "srv" plus known domain "example.com" into "srv.example.com". These lookups
		// finish later, so their results only appear on a subsequent call.
		if (!normalisedContents.endsWith(".")) { //$NON-NLS-1$
			normalisedContents += "."; //$NON-NLS-1$
		}
		Set<String> domains = getResolvedDomains();
		for (String domain : domains) {
			String potentialHost = normalisedContents + domain;
			resolveHostname(potentialHost);
		}
		
		// Secondly, construct the proposals
		if (contents.indexOf('.') == -1) { // Add the fake host
			contents += '.';
		}
		
		List<String> resolvedHosts = getResolvedHostnames();
		for (final String hostname : resolvedHosts) {
			// The keys are lowercase, so this prefix test only matches lowercase input.
			if (!hostname.startsWith(contents)) {
				continue;
			}
			
			proposals.add(new IContentProposal() {

				@Override
				public String getContent() {
					return hostname;
				}

				@Override
				public int getCursorPosition() {
					// Puts the cursor after the whole inserted hostname.
					return hostname.length();
				}

				@Override
				public String getLabel() {
					return null;
				}

				@Override
				public String getDescription() {
					return null;
				}});
		}
		return proposals.toArray(new IContentProposal[0]);
	}
}
