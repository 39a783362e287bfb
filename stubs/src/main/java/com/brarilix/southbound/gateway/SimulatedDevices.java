// Part of the protocol gateway stand-in: HiDiscovery devices and Prosoft modules simulated in memory.
package com.brarilix.southbound.gateway;

import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryCommand;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryResponse;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftAddress;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftRequest;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

/**
 * Seeded from simulated-devices.json; every answer is a copy, so callers cannot change the store.
 */
@Component
class SimulatedDevices {

    record Seed(List<HiDiscoveryResponse> hiDiscovery, List<ProsoftResponse> prosoft) {
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, HiDiscoveryResponse> devices = new LinkedHashMap<>();
    /**
     * Modules by serial number; the seeded copies keep the permanent addresses.
     */
    private final Map<String, ProsoftResponse> modules = new LinkedHashMap<>();
    private final Map<String, ProsoftResponse> seededModules = new HashMap<>();

    SimulatedDevices() throws IOException {
        try (InputStream in = new ClassPathResource("simulated-devices.json").getInputStream()) {
            Seed seed = mapper.readValue(in, Seed.class);
            seed.hiDiscovery().forEach(device -> devices.put(device.getDeviceId(), device));
            seed.prosoft().forEach(module -> {
                modules.put(module.getSerialNumber(), module);
                seededModules.put(module.getSerialNumber(), copy(module));
            });
        }
    }

    synchronized Flux<Response> hiDiscovery(HiDiscoveryRequest request) {
        if (request.getCommand() == HiDiscoveryCommand.SCAN) {
            return Flux.fromIterable(devices.values().stream()
                    .filter(device -> onInterfaces(device.getNetworkInterface(), request.getNetworkInterfaces()))
                    .map(this::copy)
                    .toList());
        }
        HiDiscoveryResponse device = request.getDeviceId() != null ? devices.get(request.getDeviceId())
                : devices.values().stream()
                        .filter(candidate -> request.getInetAddress() != null && request.getInetAddress().equals(candidate.getIpv4Address()))
                        .findFirst().orElse(null);
        if (device == null) {
            return Flux.just(ProtocolGatewayStandIn.error(request, "DEVICE_NOT_FOUND",
                    "No HiDiscovery device with id " + request.getDeviceId() + ", address " + request.getInetAddress()));
        }
        if (request.getCommand() == HiDiscoveryCommand.SET) {
            request.getSetAttributes().forEach((attribute, value) -> {
                switch (attribute) {
                    case IP_ADDRESS -> device.setIpv4Address((InetAddress) value);
                    case PREFIX_LENGTH -> device.setIpv4Prefix((Integer) value);
                    case GATEWAY -> device.setIpv4Gateway((InetAddress) value);
                    case SIGNAL_STATE -> device.setSignaling((Boolean) value);
                    case SYSTEM_NAME -> device.setSystemName((String) value);
                }
            });
        }
        return Flux.just(copy(device));
    }

    /**
     * A module is found by the MAC address of one of its ports (and the serial number when given); a change sets that
     * port's address and netmask, a removal puts back the seeded ones.
     */
    synchronized Flux<Response> prosoft(ProsoftRequest request) {
        if (request.getCommand() == ProsoftRequest.Command.SCAN) {
            return Flux.fromIterable(modules.values().stream()
                    .filter(module -> onInterfaces(module.getNetworkInterface(), request.getNetworkInterfaces()))
                    .map(this::copy)
                    .toList());
        }
        String mac = request.getAddress() == null ? null : request.getAddress().getMacAddress();
        ProsoftResponse module = modules.values().stream()
                .filter(candidate -> onInterfaces(candidate.getNetworkInterface(), request.getNetworkInterfaces()))
                .filter(candidate -> request.getSerialNumber() == null || request.getSerialNumber().equals(candidate.getSerialNumber()))
                .filter(candidate -> port(candidate, mac) != null)
                .findFirst().orElse(null);
        if (module == null) {
            return Flux.just(ProtocolGatewayStandIn.error(request, "DEVICE_NOT_FOUND",
                    "No Prosoft module with MAC address " + mac + ", serial number " + request.getSerialNumber()));
        }
        ProsoftAddress port = port(module, mac);
        ProsoftAddress address = request.getCommand() == ProsoftRequest.Command.CHANGE_TEMP_IP
                ? request.getAddress() : port(seededModules.get(module.getSerialNumber()), mac);
        port.setIpAddress(address.getIpAddress());
        port.setNetmask(address.getNetmask());
        return Flux.just(copy(module));
    }

    private static boolean onInterfaces(String networkInterface, List<String> requested) {
        return requested.isEmpty() || requested.contains(networkInterface);
    }

    private static ProsoftAddress port(ProsoftResponse module, String macAddress) {
        return module.getPorts().values().stream()
                .filter(port -> port.getMacAddress().equalsIgnoreCase(macAddress))
                .findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private <T> T copy(T value) {
        return (T) mapper.convertValue(value, value.getClass());
    }
}
