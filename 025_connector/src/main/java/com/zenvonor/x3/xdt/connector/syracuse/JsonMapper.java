/*
 * One shared Jackson ObjectMapper that turns Syracuse JSON responses into SyraResourceList objects
 * and other Syra types. The constructor resolves a JavaType for the list of each of the four
 * element types once, so the generic element type survives erasure and is not rebuilt on every
 * call. Each getXxx method passes the raw response to the private safeReadValue, which prints the
 * stack trace and returns null on any parse or IO error. The public Class-based overload behaves
 * the same way and also returns null when content is null.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonMapper {
	/**
	 * Created eagerly when the class loads, so getDefault() never returns null.
	 */
	private static JsonMapper instance = new JsonMapper();

	private ObjectMapper mapper;
	private JavaType endpointListType;
	private JavaType localeListType;
	private JavaType cvgSessionListType;
	private JavaType sessionListType;

	private JsonMapper() {
		mapper = new ObjectMapper();
		// The anonymous TypeReference subclass keeps the full generic type
		// SyraResourceList<SyraEndpoint>; a plain class literal would lose the element type.
		endpointListType = mapper.getTypeFactory()
				.constructType(new TypeReference<SyraResourceList<SyraEndpoint>>() {
				});
		localeListType = mapper.getTypeFactory().constructType(new TypeReference<SyraResourceList<SyraLocale>>() {
		});
		cvgSessionListType = mapper.getTypeFactory()
				.constructType(new TypeReference<SyraResourceList<SyraCvgSession>>() {
				});
		sessionListType = mapper.getTypeFactory().constructType(new TypeReference<SyraResourceList<SyraSession>>() {
		});
	}

	public static JsonMapper getDefault() {
		return instance;
	}

	public SyraResourceList<SyraEndpoint> getEndpoints(String response) {
		return safeReadValue(response, endpointListType);
	}

	public SyraResourceList<SyraCvgSession> getCvgSessions(String response) {
		return safeReadValue(response, cvgSessionListType);
	}

	public SyraResourceList<SyraSession> getSessions(String response) {
		return safeReadValue(response, sessionListType);
	}

	public SyraResourceList<SyraLocale> getLocales(String response) {
		return safeReadValue(response, localeListType);
	}

	private final <T> T safeReadValue(String content, JavaType valueType) {
		try {
			// The result is cast to T without a check, so the caller's declared type must match
			// valueType or a ClassCastException appears later, where the value is used.
			return mapper.readValue(content, valueType);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public <T> T safeReadValue(String content, Class<T> valueType) {
		try {
			// A null response gives null at once, before Jackson is called.
			if (content == null) {
				return null;
			}

			return mapper.readValue(content, valueType);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
