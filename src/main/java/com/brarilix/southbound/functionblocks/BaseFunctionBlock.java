/*
 * Runs one function block against a device by choosing among protocol implementations and falling
 * back from one to the next. For a device id, each implementation is paired with the device's
 * agent configurations whose protocol starts with one of its prefixes. Pairs are rebuilt from the
 * support repository when it has entries. Otherwise every pair is probed with supportsFeature in
 * parallel under the pg.timeout limit, and the result is cached if cacheSupport() allows. getData
 * and setData try the pairs in comparator order and move on after any error that is not a
 * FunctionBlockException. The AgentConfiguration overloads skip probing and caching.
 */
package com.brarilix.southbound.functionblocks;

import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationComparator;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;

import reactor.core.Exceptions;
import reactor.core.publisher.Mono;

@Slf4j
public abstract class BaseFunctionBlock<T extends BaseDto> implements FunctionBlock<T> {

    /**
     * Pairs that the comparator ranks equal keep this order on the cache path, because both stream
     * sorted and List.sort are stable; on the probe path, equal pairs keep the order in which
     * their probes completed.
     */
    private final List<Implementation<T>> implementations;
    private final FunctionBlockImplementationSupportRepository implementationSupportRepository;
    private final AgentConfigurationRepository repo;

    /**
     * Limits the whole parallel probe. Spring must inject it before any device-id call reaches the
     * probe.
     */
    @Value("${pg.timeout}")
    private Duration timeout;

    /**
     * An inner-class instance, so it can use this block's agentConfigurationComparator; pairs are
     * ranked only by their agent configuration.
     */
    private final SupportedImplementationComparator supportedImplementationComparator = new SupportedImplementationComparator();
    private final AgentConfigurationComparator agentConfigurationComparator = new AgentConfigurationComparator();

    protected BaseFunctionBlock(List<Implementation<T>> implementations, FunctionBlockImplementationSupportRepository implementationSupportRepository, AgentConfigurationRepository repo) {
        this.implementations = implementations;
        this.implementationSupportRepository = implementationSupportRepository;
        this.repo = repo;
    }

    /**
     * Any failure becomes false instead of an error, including the not-supported error and an
     * UNAUTHORIZED probe failure.
     */
    @Override
    public Mono<Boolean> checkSupport(UUID deviceId) {
        return selectImplementations(deviceId)
            .map(impls -> !impls.isEmpty())
            .onErrorResume(e -> Mono.just(false));
    }

    /**
     * switchIfEmpty subscribes to the probe only when the cache lookup is empty. The probe
     * argument is still built right away, so getAgentConfigs and every supportsFeature call run on
     * each invocation.
     */
    private Mono<List<SupportedImplementation>> selectImplementations(UUID deviceId) {
        return getSupportedImplementationsFromRepo(deviceId)
            .switchIfEmpty(selectImplementationsInternal(deviceId));
    }

    /**
     * Cached implementations are paired with the device's current configurations. An
     * implementation that no longer has a matching configuration yields no pair, and an empty
     * result counts as a cache miss.
     */
    private Mono<List<SupportedImplementation>> getSupportedImplementationsFromRepo(UUID deviceId) {
        if (implementationSupportRepository.hasImplementationSupportInformation(this)) {
            List<SupportedImplementation> supportedImplementations = implementationSupportRepository.getSupportedImplementations(this, deviceId)
                .stream()
                .flatMap(implementation -> {
                    List<AgentConfiguration> agentConfigs = getAgentConfigs(deviceId, implementation.getProtocols());
                    return agentConfigs.stream().map(agentConfiguration -> new SupportedImplementation(implementation, agentConfiguration));
                })
                .sorted(supportedImplementationComparator)
                .toList();
            if (!supportedImplementations.isEmpty())
                return Mono.just(supportedImplementations);
        }
        return Mono.empty();
    }

    /**
     * Matching is by prefix: protocol "x" matches a configuration protocol of "x1" but not "yx".
     * An empty protocols array matches nothing.
     */
    private List<AgentConfiguration> getAgentConfigs(UUID deviceId, String[] protocols) {
        return repo.findAllAgentConfigurationByDeviceId(deviceId).stream()
            .filter(agentConfig -> Arrays.stream(protocols).anyMatch(protocol -> agentConfig.getProtocol().startsWith(protocol)))
            .toList();
    }

    private Mono<List<SupportedImplementation>> selectImplementationsInternal(UUID deviceId) {
        List<Mono<?>> monoList = new ArrayList<>();
        // Synchronized because probes may finish on different threads and add entries at the same
        // time. Entries arrive in completion order until they are sorted.
        List<SupportedImplementation> supportedImplementations = Collections.synchronizedList(new ArrayList<>());
        implementations.forEach(implementation -> getAgentConfigs(deviceId, implementation.getProtocols())
            .forEach(agentConfiguration -> {
                Mono<Boolean> mono = implementation.supportsFeature(agentConfiguration)
                    .filter(Boolean.TRUE::equals)
                    .doOnNext(b -> supportedImplementations.add(new SupportedImplementation(implementation, agentConfiguration)));
                monoList.add(mono);
            }));
        // No configuration matches any implementation's protocols, so there is nothing to probe.
        if (monoList.isEmpty()) {
            return Mono.error(getNotSupportedException(deviceId));
        }
        // whenDelayError lets every probe run and reports their errors together at the end, so one
        // failing probe does not cancel the others. The timeout covers the whole group, and on
        // expiry it cancels the probes that are still pending.
        return Mono.whenDelayError(monoList)
            .timeout(timeout)
            .onErrorResume(e -> {
                // Only authorization failures abort the probe, also when they come combined with other
                // failed probes; other errors keep the results gathered so far
                for (Throwable error : Exceptions.unwrapMultiple(e)) {
                    if (error instanceof SouthboundException se && ErrorKey.UNAUTHORIZED.equals(se.getKey())) {
                        return Mono.error(error);
                    }
                }
                // Returning empty keeps the partial results: the doOnSuccess steps still run with
                // a null value, and a timeout result is cached as well.
                log.info("Error while checking support", e);
                return Mono.empty();
            })
            .doOnSuccess(v -> supportedImplementations.sort(supportedImplementationComparator))
            .doOnSuccess(v -> {
                // Only the implementations are stored; later calls pair them with configurations
                // again.
                if (cacheSupport()) {
                    implementationSupportRepository.setSupportedImplementations(this, deviceId, supportedImplementations.stream()
                        .map(supportedImplementation -> supportedImplementation.implementation)
                        .toList());
                }
            })
            .thenReturn(supportedImplementations)
            .flatMap(impls -> {
                if (impls.isEmpty()) {
                    return Mono.error(getNotSupportedException(deviceId));
                }
                return Mono.just(impls);
            });
    }

    /**
     * Fails with the not-supported exception only after every pair has failed. That exception then
     * carries one suppressed ImplementationFailedException per failed pair, in the order they were
     * tried.
     */
    @Override
    public Mono<T> getData(UUID deviceId) {
        return selectImplementations(deviceId)
            .flatMap(impls -> recursiveGetData(impls, 0, getNotSupportedException(deviceId)));
    }

    // Tries the implementations in order, falling back to the next one on failure
    private Mono<T> recursiveGetData(List<SupportedImplementation> implementations, int index, FunctionBlockException exception) {
        // Reached once the list is exhausted. The selectors never pass an empty list, so at least
        // one pair is always tried.
        if (index >= implementations.size()) {
            return Mono.error(exception);
        }
        SupportedImplementation<T> implementation = implementations.get(index);

        return implementation.implementation.getData(implementation.agentConfiguration)
            .onErrorResume(e -> !(e instanceof FunctionBlockException), e -> {
                log.debug("Error in getData", e);
                exception.addSuppressed(new ImplementationFailedException(implementation.implementation.getClass(), e));
                return recursiveGetData(implementations, index + 1, exception);
            });
    }

    /**
     * Creates a new instance on every call, because the recursion adds suppressed failures to it.
     */
    private FunctionBlockException getNotSupportedException(UUID deviceId) {
        return new FunctionBlockException("Device " + deviceId + " has no more supported implementations for function block " + this.getFunctionName());
    }

    @Override
    public Mono<T> getData(AgentConfiguration agentConfiguration) {
        return selectImplementations(agentConfiguration)
            .flatMap(impls -> recursiveGetData(impls, 0, getNotSupportedException(agentConfiguration.getDeviceId())));
    }

    private Mono<List<SupportedImplementation>> selectImplementations(AgentConfiguration agentConfiguration) {
        List<SupportedImplementation> supportedImplementations = implementations.stream()
            .filter(impl -> Arrays.stream(impl.getProtocols())
                .anyMatch(protocol -> agentConfiguration.getProtocol().startsWith(protocol)))
            .map(impl -> new SupportedImplementation(impl, agentConfiguration))
            .toList();
        if (supportedImplementations.isEmpty()) {
            return Mono.error(getNotSupportedException(agentConfiguration.getDeviceId()));
        }
        return Mono.just(supportedImplementations);
    }

    /**
     * Uses the same selection and fallback as getData; a pair counts as done once its setData
     * completes without error.
     */
    @Override
    public Mono<Void> setData(UUID deviceId, T data) {
        return selectImplementations(deviceId)
            .flatMap(impls -> recursiveSetData(data, impls, 0, getNotSupportedException(deviceId)));
    }

    // Tries the implementations in order, falling back to the next one on failure
    private Mono<Void> recursiveSetData(T data, List<SupportedImplementation> implementations, int index, FunctionBlockException exception) {
        if (index >= implementations.size()) {
            return Mono.error(exception);
        }
        SupportedImplementation<T> implementation = implementations.get(index);

        return implementation.implementation.setData(implementation.agentConfiguration, data)
            .onErrorResume(e -> !(e instanceof FunctionBlockException), e -> {
                log.debug("Error in setData", e);
                exception.addSuppressed(new ImplementationFailedException(implementation.implementation.getClass(), e));
                return recursiveSetData(data, implementations, index + 1, exception);
            });
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, T data) {
        return selectImplementations(agentConfiguration)
            .flatMap(impls -> recursiveSetData(data, impls, 0, getNotSupportedException(agentConfiguration.getDeviceId())));
    }

    /**
     * One implementation can appear in several pairs, once for each configuration that matches it.
     */
    public static class SupportedImplementation<D extends BaseDto> {

        final Implementation<D> implementation;
        final AgentConfiguration agentConfiguration;

        public SupportedImplementation(Implementation<D> implementation, AgentConfiguration agentConfiguration) {
            this.implementation = implementation;
            this.agentConfiguration = agentConfiguration;
        }
    }

    public class SupportedImplementationComparator implements Comparator<SupportedImplementation> {

        @Override
        public int compare(SupportedImplementation o1, SupportedImplementation o2) {
            return BaseFunctionBlock.this.agentConfigurationComparator.compare(o1.agentConfiguration, o2.agentConfiguration);
        }
    }
}
