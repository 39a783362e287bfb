/*
 * Marks the function-block DTOs so that Jackson can write and read them polymorphically. Each
 * serialized object carries a type name, and on reading, that name selects one of the subtypes
 * listed below.
 */
package com.brarilix.southbound.functionblocks;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.brarilix.southbound.functionblocks.certificate.CertificateDto;
import com.brarilix.southbound.functionblocks.firmwarestatus.FirmwareStatusDto;
import com.brarilix.southbound.functionblocks.fpc.FpcDto;
import com.brarilix.southbound.functionblocks.hidiscoverymode.HiDiscoveryModeDto;
import com.brarilix.southbound.functionblocks.ipv4.Ipv4Dto;
import com.brarilix.southbound.functionblocks.ipv6.Ipv6ListDto;
import com.brarilix.southbound.functionblocks.reboot.RebootDto;
import com.brarilix.southbound.functionblocks.saveconfig.SaveConfigDto;
import com.brarilix.southbound.functionblocks.signaling.SignalingDto;
import com.brarilix.southbound.functionblocks.systemgroup.SystemGroupDto;
import com.brarilix.southbound.functionblocks.systemname.SystemNameDto;
import com.brarilix.southbound.functionblocks.tempipv4.TempIpv4Dto;
import com.brarilix.southbound.functionblocks.uploadcli.CLIDto;
import com.brarilix.southbound.functionblocks.uploadfirmware.FirmwareDto;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
    // Each entry registers one DTO class for the BaseDto type. Reading a type name that no
    // registered subtype carries fails, so a new DTO has to be registered before it can be read
    // back through BaseDto.
    @JsonSubTypes.Type(SignalingDto.class),
    @JsonSubTypes.Type(SystemNameDto.class),
    @JsonSubTypes.Type(Ipv4Dto.class),
    @JsonSubTypes.Type(FpcDto.class),
    @JsonSubTypes.Type(CertificateDto.class),
    @JsonSubTypes.Type(SystemGroupDto.class),
    @JsonSubTypes.Type(HiDiscoveryModeDto.class),
    @JsonSubTypes.Type(TempIpv4Dto.class),
    @JsonSubTypes.Type(CLIDto.class),
    @JsonSubTypes.Type(FirmwareDto.class),
    @JsonSubTypes.Type(RebootDto.class),
    @JsonSubTypes.Type(FirmwareStatusDto.class),
    @JsonSubTypes.Type(SaveConfigDto.class),
    @JsonSubTypes.Type(Ipv6ListDto.class)
})
public interface BaseDto {

}
