/*
 * Exposes the southbound REST API under /southbound and routes each call to the matching
 * collaborator. Discovery requests go to the DiscoveryBlock, per-device reads and writes go to a
 * FunctionBlock looked up by name, and network-interface queries go to the ManagementService.
 * Function blocks arrive as a Spring-injected list and are indexed once in the constructor. A name
 * with no registered block yields an error Mono carrying a BAD_ARGUMENT SouthboundException, which
 * SouthboundExceptionHandler maps to a 400 response.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.discovery.DiscoveryBlock;
import com.brarilix.southbound.discovery.DiscoveryDefinition;
import com.brarilix.southbound.discovery.ResultAgent;
import com.brarilix.southbound.functionblocks.BaseDto;
import com.brarilix.southbound.functionblocks.FunctionBlock;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.uploadcli.CLIDto;
import com.brarilix.southbound.functionblocks.uploadfirmware.FirmwareDto;
import com.brarilix.southbound.management.ManagementService;
import com.brarilix.southbound.management.NetworkInterfaceDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/southbound")
public class SouthboundController {

    private DiscoveryBlock discoveryBlock;
    /**
     * Keyed by each block's getFunctionName(), filled only in the constructor and afterwards only
     * read.
     */
    private Map<String, FunctionBlock> functionBlocks = new HashMap<>();
    private ManagementService managementService;

    public SouthboundController(@Autowired DiscoveryBlock discoveryBlock, @Autowired List<FunctionBlock> functionBlocks, @Autowired ManagementService mgmtService) {
        this.discoveryBlock = discoveryBlock;
        // If two blocks report the same name, the one later in the injected list replaces the
        // earlier one.
        functionBlocks.forEach(f -> this.functionBlocks.put(f.getFunctionName(), f));
        this.managementService = mgmtService;
    }

    @GetMapping("/discovery")
    public Set<String> discoveryTypes() {
        return discoveryBlock.getDiscoveryTypes();
    }

    @PostMapping("/discovery")
    public Flux<? extends ResultAgent> discovery(@RequestBody DiscoveryDefinition definition) {
        // The Flux is returned as is, and WebFlux subscribes to it when writing the response.
        return discoveryBlock.performDiscovery(definition);
    }

    @GetMapping("/functionBlock")
    public Set<String> getFunctionBlocks() {
        // Returns the map's own key set, so the names listed are exactly those the lookups below
        // accept.
        return functionBlocks.keySet();
    }

    @GetMapping("/functionBlock/{name}/{deviceId}")
    public Mono<?> getData(@PathVariable("name") String functionBlock, @PathVariable("deviceId") UUID deviceId) {
        // The lookup is checked first, so an unknown name fails through Mono.error instead of a
        // null dereference on get.
        if (functionBlocks.containsKey(functionBlock)) {
            return functionBlocks.get(functionBlock).getData(deviceId);
        } else {
            return Mono.error(createFunctionBlockNotKnownException(functionBlock));
        }

    }

    @PostMapping("/functionBlock/{name}")
    public Mono<?> getData(@PathVariable("name") String functionBlock, @RequestBody AgentConfiguration agentConfiguration) {
        if (functionBlocks.containsKey(functionBlock)) {
            return functionBlocks.get(functionBlock).getData(agentConfiguration);
        } else {
            return Mono.error(createFunctionBlockNotKnownException(functionBlock));
        }

    }

    @PostMapping("/functionBlock/{name}/{deviceId}")
    public <T extends BaseDto> Mono<Boolean> setData(@PathVariable("name") String functionBlock, @PathVariable("deviceId") UUID deviceId, @RequestBody T data) {
        if (functionBlocks.containsKey(functionBlock)) {
            return functionBlocks.get(functionBlock).setData(deviceId, data);
        } else {
            return Mono.error(createFunctionBlockNotKnownException(functionBlock));
        }
    }

    @PostMapping(value = "/functionBlock/upload-cli/{deviceId}", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Mono<Boolean> uploadCli(@PathVariable("deviceId") UUID deviceId, @RequestPart("file") FilePart file) {
        // Reuses setData with a fixed block name, so the upload fails with the same BAD_ARGUMENT
        // error when no block named upload-cli is registered. The multipart file part is wrapped
        // in a CLIDto.
        return setData("upload-cli", deviceId, new CLIDto(file));
    }

    @PostMapping(value = "/functionBlock/upload-firmware/{deviceId}", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Mono<Boolean> uploadFirmware(@PathVariable("deviceId") UUID deviceId, @RequestPart("file") FilePart file) {
        // Same routing as the CLI upload, under the fixed name upload-firmware with a FirmwareDto.
        return setData("upload-firmware", deviceId, new FirmwareDto(file));
    }

    private SouthboundException createFunctionBlockNotKnownException(String name) {
        // For the name foo the message reads "Function block foo does not exist.", and
        // SouthboundException.getMessage later puts the key in front of it.
        return new SouthboundException("Function block " + name + " does not exist.", ErrorKey.BAD_ARGUMENT);
    }

    @GetMapping("/management/network-interfaces")
    public Mono<List<NetworkInterfaceDto>> getNetworkInterfaces(){
        // Both management endpoints delegate directly to ManagementService and do not check the
        // interface name here.
        return managementService.getNetworkInterfaces();
    }

    @GetMapping("/management/network-interfaces/{interfaceName}")
    public Mono<Integer> getNetworkInterfaceIndex(@PathVariable("interfaceName") String interfaceName){
        return managementService.getNetworkInterfaceIndex(interfaceName);
    }

}
